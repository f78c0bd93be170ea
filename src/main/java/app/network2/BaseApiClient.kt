package app.network2

import ib.w_2
import java.util.concurrent.TimeUnit
import ma.c0_2
import ma.x_2

public  abstract class BaseApiClient {

    var client: c0_2 ? = null
    private var connectTimeout: Long = 15
    private var readTimeout: Long = 15
    private var writeTimeout: Long = 15
    private val retrofitCache = hashMapOf<String, w_2>()
    /**
     * Rebuilds and replaces client on every call; a non-null provideClient() result skips all
     * builder settings below.
     */
    fun buildClient(): c0_2 {
        client = provideClient()
        if (client ==null) {
            val clientBuilder = c0_2.a_2()
            // Interceptors are added in this order: the list, then the single one, then logging
            // last.
            interceptors()?.let {
                for (interceptor in it) {
                    clientBuilder.c(interceptor)
                }
            }
            interceptor()?.let { clientBuilder.c(it) }
            if (isLoggingEnabled()) {
                val logging = db.a_2()
                logging.h(db.a_2.a_3.BODY)
                clientBuilder.c(logging)
            }
            clientBuilder.k(connectTimeout, TimeUnit.SECONDS)
            clientBuilder.j0(readTimeout, TimeUnit.SECONDS)
            clientBuilder.R0(writeTimeout, TimeUnit.SECONDS)

            client = c0_2(clientBuilder)
        }

        return client!!
    }


    open fun isLoggingEnabled(): Boolean {
        return false
    }

     abstract fun baseUrl(): String

    open fun interceptor(): x_2?=null

    open fun networkInterceptor(): x_2?=null

    open fun interceptors(): List<x_2>?=null

     open fun provideClient(): c0_2?=null
    fun currentBaseUrl():String
    { return  baseUrl();}
    fun getRetrofit(baseUrl:String,  service: Class<*>): w_2 {
        if (retrofitCache[baseUrl+service.name] != null)
            retrofitCache[baseUrl+service.name]?.let {
            return it
        }
        val retrofitBuilder = w_2.b_2()
        retrofitBuilder.c(baseUrl)
        retrofitBuilder.j(buildClient())
        retrofitBuilder.b(jb.a_2.f())
        val retrofit = retrofitBuilder.f()
        retrofitCache.set("$baseUrl${service.name}", retrofit)
        return retrofit
    }

     open fun <T> createService(service: Class<T>): T {
        // Reads baseUrl() on every call; a changed value yields a new cache key.
        return getRetrofit(currentBaseUrl(), service).g(service)
    }
    open fun <T> createServiceForUrl(baseUrl: String,  service: Class<T>): T {
        return getRetrofit(baseUrl, service).g(service)
    }

}
