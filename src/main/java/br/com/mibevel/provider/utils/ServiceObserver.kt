package br.com.mibevel.provider.utils

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.ServiceCallback
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Parses a raw response into T with Gson. type is a Class or a TypeToken type, so generic lists
 * parse too. T is contravariant so an observer of Cart? can be passed where one of Cart is
 * expected; onSuccess(T) comes from BaseServiceObserver.
 */
abstract class ServiceObserver<in T>(private val type: Type) : BaseServiceObserver<@UnsafeVariance T>(), ServiceCallback {

    abstract fun onError(error: MibevelError)

    /**
     * An empty body parses to null and is passed on as is; a body that is not valid JSON for type
     * goes to onError with CONVERSION_ERROR.
     */
    override fun returnSuccess(stringReturn: String) {
        val result: T = try {
            Gson().fromJson<T>(stringReturn, type)
        } catch (e: JsonParseException) {
            onError(MibevelError(MibevelError.Code.CONVERSION_ERROR))
            return
        }
        onSuccess(result)
    }

    override fun returnError(error: MibevelError) {
        onError(error)
    }

    companion object {
        inline fun <reified T> create(
                noinline success: (T) -> Unit,
                noinline error: (MibevelError) -> Unit
        ): ServiceObserver<T> {
            // Kept under another name: inside the object, error is the onError parameter.
            val onFailure = error
            return object : ServiceObserver<T>(T::class.java) {
                override fun onSuccess(result: T) {
                    success(result)
                }

                override fun onError(error: MibevelError) {
                    onFailure(error)
                }
            }
        }
    }
}
