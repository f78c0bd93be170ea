package app.paging

import app.cache.CacheStore
import app.network2.ApiErrorHandler.ErrorCodes
import app.network2.NetworkResult
import com.google.gson.Gson

/**
 * 分頁資料處理
 */
open class PagingRepository {
    var pageNumber: Int = 1 // 預設從第一頁開始
    private var initPageNumber = -1 // 第一頁的索引值
    var paging = false // 是否啟用分頁功能

    /**
     * 建構函數
     *
     * @param isPaging Boolean 是否需要進行分頁
     * @param initPageNumber 第一頁的索引值，未指定時為 -1。
     */
    // 若未啟用分頁或 vararg 陣列為空（即沒有指定值），則使用 -1，否則取第一個元素
    constructor(isPaging: Boolean, vararg initPageNumber: Int) : this() {
        this.paging = isPaging
        // Only the first vararg value is used, and only when paging is on; PagingRepository(true,
        // 0) makes the first page 0, and PagingRepository(false, 0) still gives -1.
        this.initPageNumber = if (isPaging && initPageNumber.isNotEmpty()) initPageNumber[0] else -1
    }

    constructor()

    /**
     * 發送 API 請求並處理結果。
     * @param block 發送 API 請求的函數。
     * @return ApiResult<T>
     */
    suspend fun <T : Any> fetchResult(
        block: suspend () -> NetworkResult<T>,
    ): ApiResult<T> {
        try {
            // Any exception thrown by block becomes an Error with code 1000 and the exception
            // message, which may be null.
            return when (val result = block()) {
                is NetworkResult.Success -> ApiResult.Success(result.body)
                is NetworkResult.Error -> ApiResult.Error(ApiError(
                    code = result.error.code,
                    httpCode = result.error.httpCode,
                    msg = result.error.message)
                )
            }
        } catch (e: Exception) {
            return ApiResult.Error(ApiError(code = ErrorCodes.UNKNOWN_ERROR, msg = e.message))
        }
    }

    /**
     * 發送 API 請求並處理結果。具備分頁功能。
     * @param block 發送 API 請求的函數。
     * @param refresh 是否要刷新結果。
     * @return PagingResult<T>
     */
    suspend fun <T : List<Any?>> apiPagingFetch(
        block: suspend () -> NetworkResult<T>,
        refresh: Boolean = false,
    ): PagingResult<T> {
        // The reset happens before block runs, so a block that reads pageNumber when called asks
        // for the first-page index.
        if (refresh) pageNumber = initPageNumber
        return when (val apiResult = fetchResult(block)) {
            is ApiResult.Success -> {
                val results: T = apiResult.data
                val pageLoadState =
                    PageLoadState(isRefresh =
                    pageNumber == initPageNumber,
                        allLoaded = results.isEmpty(), // 若第一頁就是空的也視為空資訊
                        successWithData = results.size > 0 // 成功且 results 筆數 > 0
                    )
                // The page advances only on success, so after a failure the next call asks for the
                // same page again. With a first page of 1, two successes leave pageNumber at 3.
                pageNumber++
                PagingResult.Success(resultData = results, pageLoadState = pageLoadState)
            }

            is ApiResult.Error -> PagingResult.Failure(apiResult.error)
        }
    }

    /**
     * 處理 API 回應並提供解析功能，同時支援可選的分頁參數。
     * @param block 發送 API 請求的函數。
     * @param refresh 是否要清除所有資料重新載入。
     * @param parseData 將 api 回應資料，提供自訂解析與判定的函式
     * @return PagingResult<R>
     */
    suspend fun <T : Any, R : List<Any?>> apiPagingResponseFetch(
        refresh: Boolean = false,
        parseData: (T) -> Pair<R, Boolean>,
        block: suspend () -> NetworkResult<ApiResponse<T>>,
    ): PagingResult<R> {
        if (refresh) pageNumber = initPageNumber
        return when (val apiResult = fetchApiResponse(block)) {
            is ApiResult.Success -> {
                // This is read before the increment, so it is true whenever this response is for
                // the first page, even if refresh was not passed.
                val isRefresh = pageNumber == initPageNumber
                // Parse the data using the provided lambda
                val parsedResponse = parseData(apiResult.data)
                // An empty parsed list marks everything as loaded, while successWithData is
                // whatever the parser returned, even for an empty list.
                val pageLoadState = PageLoadState(
                    isRefresh = isRefresh,
                    allLoaded = parsedResponse.first.isEmpty(), // 若第一頁就是空的也視為空資訊
                    successWithData = parsedResponse.second // 成功判定由使用者提供
                )
                pageNumber++
                PagingResult.Success(resultData = parsedResponse.first,
                    pageLoadState = pageLoadState)
            }

            is ApiResult.Error -> {
                PagingResult.Failure(apiResult.error)
            }
        }
    }

    /**
     * 處理 API 回應並提供解析功能，同時支援可選的分頁參數。
     * @param block 發送 API 請求的函數。
     * @param refresh 是否要清除所有資料重新載入。
     * @param parseData 將 api 回應資料，提供自訂解析與判定的函式
     * @return PagingResult<R>
     */
    suspend fun <T : Any, R : Pair<Any?, List<Any?>>> apiPagingPairResponseFetch(
        refresh: Boolean = false,
        parseData: (T) -> Pair<R, Boolean>,
        block: suspend () -> NetworkResult<ApiResponse<T>>,
    ): PagingResult<R> {
        if (refresh) pageNumber = initPageNumber
        return when (val apiResult = fetchApiResponse(block)) {
            is ApiResult.Success -> {
                val isRefresh = pageNumber == initPageNumber
                // Parse the data using the provided lambda
                val parsedResponse = parseData(apiResult.data)
                // Only the list in the second slot of the parsed pair decides allLoaded; the first
                // slot is passed through untouched.
                val pageLoadState = PageLoadState(
                    isRefresh = isRefresh,
                    allLoaded = parsedResponse.first.second.isEmpty(), // 若第一頁就是空的也視為空資訊
                    successWithData = parsedResponse.second // 成功判定由使用者提供
                )
                pageNumber++
                PagingResult.Success(resultData = parsedResponse.first,
                    pageLoadState = pageLoadState)
            }

            is ApiResult.Error -> {
                PagingResult.Failure(apiResult.error)
            }
        }
    }

    /**
     * 發送 API 請求並檢查 ApiResponse 回應結果。
     * @param block 發送 API 請求的函數。
     * @return ApiResult<T>
     */
    suspend fun <T : Any> fetchApiResponse(
        block: suspend () -> NetworkResult<ApiResponse<T>>,
    ): ApiResult<T> {
        try {
            return when (val apiResult = block()) {
                is NetworkResult.Success -> {
                    // 檢查 api 不回傳 code時 httpcode 要與 api code一致判定為成功，否則會轉換成ApiResult.Error 給到 UI 顯示
                    if (apiResult.body.getHttpCode() == apiResult.body.getApiCode()) {
                        apiResult.body.getData()?.let {
                            ApiResult.Success(it)
                        } ?: ApiResult.Error(ApiError(code = ErrorCodes.RESPONSE_ERROR, msg = "response data is null"))
                    } else {
                        val apiErrorBody = ApiError(code = ErrorCodes.RESPONSE_ERROR,
                            apiCode = apiResult.body.getHttpCode(),
                            apiMsg = apiResult.body.message())
                        ApiResult.Error(apiErrorBody)
                    }
                }

                is NetworkResult.Error -> {
                    // The original cause is kept so callers can inspect the underlying failure.
                    val apiErrorData = ApiError(code = apiResult.error.code,
                        httpCode = apiResult.error.httpCode,
                        msg = apiResult.error.message,
                        cause = apiResult.error.cause)
                    ApiResult.Error(apiErrorData)
                }
            }
        } catch (e: Exception) {
            // Exceptions from block, including errors reading the response body, become code 1000.
            val apiErrorData = ApiError(code = ErrorCodes.UNKNOWN_ERROR, msg = e.message)
            return ApiResult.Error(apiErrorData)
        }
    }


    /**
     * 提供本地快取優先，無快取時等待網路請求的處理方式。
     * @param cacheKey 用於儲存與存取快取資料的關鍵字。
     * @param block 發送 API 請求的函數。
     * @param cache 取得快取資料。
     * @param network 取得網路資料。
     */
    suspend fun <T : Any> fetchWithCache(
        cacheKey: String,
        cache: (String?) -> Unit,
        network: suspend (ApiResult: ApiResult<T>) -> Unit,
        block: suspend () -> NetworkResult<ApiResponse<T>>,
    ) {
        // 取得快取資料
        cache(getCache(cacheKey))
        // 取得網路資料
        val apiResult = fetchApiResponse { block() }
        // 是否要更新本地快取
        if (apiResult is ApiResult.Success) saveCache(cacheKey, Gson().toJson(apiResult.data))
        // network always runs, and only after a successful result has been written, so reading the
        // cache inside it returns the new data.
        network(apiResult)
    }

    /**
     * 移除快取資料。
     * @param cacheKey 用於儲存與存取快取資料的關鍵字。
     */
    fun removeCache(cacheKey: String) {
        CacheStore.remove(cacheKey)
    }

    /**
     * 取得快取資料。
     * @param cacheKey 用於儲存與存取快取資料的關鍵字。
     * @return String? 快取資料字串。
     */
    fun getCache(cacheKey: String): String? {
        return CacheStore.get(cacheKey)
    }

    /**
     * 將資料儲存至快取中。
     * @param cacheKey 用於儲存與存取快取資料的關鍵字。
     * @param json 欲儲存的資料字串。
     */
    fun saveCache(cacheKey: String, json: String) {
        CacheStore.save(cacheKey, json)
    }
}
