/*
 * Contract for turning a Throwable into an ApiException and reporting the success code.
 */
package app.network2

//捕获所有异常错误信息
abstract class ExceptionHandler {
    abstract fun handle(e: Throwable): ApiException
    abstract fun successCode():Int
}
