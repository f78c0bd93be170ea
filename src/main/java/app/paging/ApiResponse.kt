package app.paging

/*
* 自定義 Api Response 資料結構
* 為與api返回資料結構體配合
* */
interface ApiResponse<T> {
    /**
     * With matching codes, null data is still turned into error 1010.
     */
    fun getData(): T? // 定義data泛型
    fun getHttpCode(): Int // http回應代碼，請於此欄位填入原生httpCode
    fun getApiCode(): Int // api自身的response代碼，如果沒有，可以填入與httpCode相同代碼，好配合api失敗轉換
    fun message(): String
}
