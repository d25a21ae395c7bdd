/*
 * Names four states of a load: running, succeeded, failed, empty response.
 */
package br.com.mibevel.provider.model.viewmodel

enum class Status {
    LOADING,
    SUCCESS,
    ERROR,
    EMPTY_RESPONSE
}
