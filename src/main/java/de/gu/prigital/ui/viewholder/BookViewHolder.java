/*
 * Shows a book cover in a grid or list row, either loaded from a web URL through the shared image
 * loader or decoded from a local file. While drawing, the image view also records its measured
 * size in static fields of BooksBaseActivity, which other code can read.
 */
package de.gu.prigital.ui.viewholder;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.logic.model.BookItem;
import de.gu.prigital.ui.activities.BooksBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Views for {@link de.gu.prigital.logic.model.BookItem}
 */
public class BookViewHolder extends BaseViewHolder<BookItem> {

    private ImageView mImageView;

    public BookViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.item_book_image);
        // Runs before each draw of the image view. Before layout the measured size is 0, so only
        // non-zero values overwrite the stored cover size. Returning true lets drawing go on.
        mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mImageView.getMeasuredHeight() != 0) {
                    BooksBaseActivity.sBookCoverHeight = mImageView.getMeasuredHeight();
                }
                if (mImageView.getMeasuredWidth() != 0) {
                    BooksBaseActivity.sBookCoverWidth = mImageView.getMeasuredWidth();
                }
                return true;
            }
        });
    }

    @Override
    public void bind(BookItem item, int position) {
        // Logs the cover size stored so far; it stays 0 until a cover view has been drawn once.
        Timber.d("OOM: w = %d, h = %d", BooksBaseActivity.sBookCoverWidth, BooksBaseActivity.sBookCoverHeight);
        // The placeholder is set first, so a recycled row never shows the previous book while the
        // new cover loads or when no local file can be read.
        mImageView.setImageResource(R.drawable.img_placeholder);
        // Values starting with "http" in any letter case, so both http and https, go to the image
        // loader. getImageUrl must not return null.
        if (item.getImageUrl().toLowerCase().startsWith("http")) {
            ImageLoader.getInstance().displayImage(item.getImageUrl(), mImageView);
        } else {
            // Anything else is treated as a local file path. A cover still loading for the
            // previous book must not replace it.
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            File file = new File(item.getImageUrl());
            // Only an existing, non-empty regular file is decoded; a missing, empty or directory
            // path leaves the placeholder in place.
            if (file.exists() && file.isFile() && file.length() > 0) {
                // try-with-resources closes the stream after decoding, whether or not decoding
                // throws.
                try (InputStream inputStream = new FileInputStream(file)) {
                    mImageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } catch (IOException e) {
                    // On a read error the exception is printed and the placeholder stays.
                    e.printStackTrace();
                }
            }
        }
        // The title becomes the image's content description, so screen readers announce the book.
        mImageView.setContentDescription(item.getTitle());
    }
}
