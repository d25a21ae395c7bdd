package br.com.mibevel.service

interface ServiceProgressCallback {

    // Uploads report a whole percentage (Long), downloads a fraction (Float).
    fun onProgress(percent: Number)

}
