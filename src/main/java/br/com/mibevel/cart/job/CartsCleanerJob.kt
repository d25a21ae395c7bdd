/*
 * Scheduled job that asks CartsRepository to clear old carts each time the system starts it.
 */
package br.com.mibevel.cart.job

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import br.com.mibevel.cart.manager.CartsRepository

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CartsCleanerJob : JobService() {

    override fun onStopJob(params: JobParameters?): Boolean {
        // False tells the scheduler not to retry if the job is stopped early.
        return false
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        // Whatever clearOldCarts returns is handed to the scheduler as whether work is still
        // running.
        return CartsRepository.getInstance().clearOldCarts()
    }
}
