/*
 * Declares the Retrofit endpoints for books, recipe search, the imprint and app configuration. The
 * instances come from ClientProvider, and the converter chosen there must fit each return type.
 */
package de.gu.prigital.networking;

import de.gu.prigital.networking.models.AppConfig;
import de.gu.prigital.networking.models.GoogleApiKey;
import de.gu.prigital.networking.models.books.ApiBook;
import de.gu.prigital.networking.models.books.ApiBookBase;
import de.gu.prigital.networking.models.recipes.ApiRecipeOverviewItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RestApi {

    /**
     * Paths starting with "/" resolve from the host root, replacing any path in the base URL.
     */
    @GET("/api/v1/books/list")
    Call<List<ApiBookBase>> getBooks(@Query("debugVersion") boolean debugVersion);

    @GET("/api/v1/books/{id}")
    Call<ApiBook> getBook(@Path(value = "id") int id);

    /**
     * The absolute URL (PrigitalApplication.getImprintUrl()) overrides the base URL. The String
     * result needs a converter that produces String.
     */
    @GET
    Call<String> getImprint(@Url String url, @Query("app") String app);

    /**
     * Retrofit URL-encodes the search string before inserting it into the path.
     */
    @GET("/api/v1/search/recipes/{searchString}")
    Call<List<ApiRecipeOverviewItem>> getRecipeSearchResults(@Path(value = "searchString") String searchString, @Query("debugVersion") boolean debugVersion);

    /**
     * Needs a Gson-based client from ClientProvider so the response maps to AppConfig.
     */
    @GET("/api/AppConfig")
    Call<AppConfig> getConfig(@Query("app") String app);

    @GET("/api/AppConfig/googleApiKey")
    Call<GoogleApiKey> getGoogleApiKey(@Query("app") String app);
}
