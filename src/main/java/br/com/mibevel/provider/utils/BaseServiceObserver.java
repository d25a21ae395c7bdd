package br.com.mibevel.provider.utils;

/**
 * Declares onSuccess in Java so the result is a platform type in Kotlin: subclasses may take it
 * as T or as T?, and both forms are used. Extend ServiceObserver, not this class.
 */
public abstract class BaseServiceObserver<T> {

    public abstract void onSuccess(T result);
}
