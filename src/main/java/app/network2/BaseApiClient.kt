/*
 * Builds OkHttp clients and Retrofit instances for a subclass that supplies baseUrl and optional
 * hooks. Both createService methods go through getRetrofit. getRetrofit caches one Retrofit per
 * base URL plus service class name, and on a miss it calls buildClient. buildClient uses
 * provideClient when that returns non-null. Otherwise it builds a client from the interceptor
 * hooks, optional body logging and the fixed timeouts.
 */
package app.network2

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Interceptor

abstract class BaseApiClient {

    /**
     * buildClient reassigns this on every call, so each cache miss creates a new client unless
     * provideClient returns one.
     */
    var client: OkHttpClient? = null
    /**
     * These are private with no setter, so all three timeouts stay at 15 seconds.
     */
    private var connectTimeout: Long = 15
    private var readTimeout: Long = 15
    private var writeTimeout: Long = 15
    /**
     * The key is the base URL concatenated with the service's class name, e.g. "base/" and
     * "app.Api" give "base/app.Api".
     */
    private val retrofitCache = hashMapOf<String, Retrofit>()
    fun buildClient(): OkHttpClient {
        client = provideClient()
        if (client ==null) {
            val clientBuilder = OkHttpClient.Builder()
            // Interceptors are added in this order: the list, then the single one, then logging
            // last. The network interceptor runs at the network level, after all of them.
            interceptors()?.let {
                for (interceptor in it) {
                    clientBuilder.addInterceptor(interceptor)
                }
            }
            interceptor()?.let { clientBuilder.addInterceptor(it) }
            networkInterceptor()?.let { clientBuilder.addNetworkInterceptor(it) }
            if (isLoggingEnabled()) {
                val logging = HttpLoggingInterceptor()
                // BODY level logs headers and full bodies, and is only reached when a subclass
                // overrides isLoggingEnabled to return true.
                logging.setLevel(HttpLoggingInterceptor.Level.BODY)
                clientBuilder.addInterceptor(logging)
            }
            clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
            clientBuilder.readTimeout(readTimeout, TimeUnit.SECONDS)
            clientBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS)

            client = clientBuilder.build()
        }

        // client is non-null here, because it was either provided or just built.
        return client!!
    }


    open fun isLoggingEnabled(): Boolean {
        return false
    }

     abstract fun baseUrl(): String

    open fun interceptor(): Interceptor?=null

    open fun networkInterceptor(): Interceptor?=null

    open fun interceptors(): List<Interceptor>?=null

     open fun provideClient(): OkHttpClient?=null
    fun currentBaseUrl():String
    { return  baseUrl()}
    fun getRetrofit(baseUrl:String,  service: Class<*>): Retrofit {
        if (retrofitCache[baseUrl+service.name] != null)
            retrofitCache[baseUrl+service.name]?.let {
            return it
        }
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(baseUrl)
        // A cache miss triggers a fresh buildClient call.
        retrofitBuilder.client(buildClient())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        val retrofit = retrofitBuilder.build()
        retrofitCache.set("$baseUrl${service.name}", retrofit)
        return retrofit
    }

     open fun <T> createService(service: Class<T>): T {
        // baseUrl() is read on every call, so a subclass whose URL changes gets a separate cached
        // Retrofit for each URL.
        return getRetrofit(currentBaseUrl(), service).create(service)
    }
    open fun <T> createServiceForUrl(baseUrl: String,  service: Class<T>): T {
        return getRetrofit(baseUrl, service).create(service)
    }

}
