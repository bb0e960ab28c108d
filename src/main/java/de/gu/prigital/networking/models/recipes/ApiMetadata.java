package de.gu.prigital.networking.models.recipes;

import java.util.Arrays;

/**
 * Container object for metadata related to
 * a recipeAPI request.
 */
public class ApiMetadata {

    /**
     * The ISBN is kept as a string, so leading zeros and a trailing X check digit survive.
     */
    private String isbn;
    /**
     * May be null when no authors are set. toString copes with that through Arrays.toString.
     */
    private String[] authors;
    private String bookTitle;
    /**
     * pageNumber and recipeNumber are primitives, so 0 stands both for a missing value and for a
     * real 0.
     */
    private int pageNumber;
    private int recipeNumber;

    /**
     * Get the ISBN of the related book
     *
     * @return isbn string
     */
    public String getIsbn() {
        return isbn;
    }

    /**
     * Get all authors of the related book
     *
     * @return array of author strings
     */
    public String[] getAuthors() {
        return authors;
    }

    /**
     * Get the title of the related book
     *
     * @return title string
     */
    public String getBookTitle() {
        return bookTitle;
    }

    /**
     * Get the page number of this recipe related to the book
     *
     * @return integer value of the page number
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Get the recipe number of this recipe (related to the book)
     *
     * @return integer value of the recipe number
     */
    public int getRecipeNumber() {
        return recipeNumber;
    }

    @Override
    public String toString() {
        return "ApiMetadata{" +
                "isbn='" + isbn + '\'' +
                ", authors=" + Arrays.toString(authors) +
                ", bookTitle='" + bookTitle + '\'' +
                ", pageNumber=" + pageNumber +
                ", recipeNumber=" + recipeNumber +
                '}';
    }
}
