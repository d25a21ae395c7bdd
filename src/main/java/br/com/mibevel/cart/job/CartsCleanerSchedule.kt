/*
 * Registers the cart-cleaning job with the system JobScheduler on Lollipop and later; on older
 * devices it clears old carts right away, on the caller's thread.
 */
package br.com.mibevel.cart.job

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import br.com.mibevel.cart.manager.CartsRepository
import br.com.mibevel.service.MibevelApplication

object CartsCleanerSchedule {

    /**
     * A fixed id means scheduling again replaces the pending job instead of adding a second one.
     */
    const val JOB_ID = 673

    /** 15 days */
    const val MIN_TIME_JOB : Long = 1296300000
    /** 16 days */
    const val MAX_TIME_JOB : Long = 1382700000

    private val context : Context
        get() {
            return MibevelApplication.getInstance() as Context
        }

    fun schedule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, CartsCleanerJob::class.java))

            job.setMinimumLatency(MIN_TIME_JOB)
            // After this deadline the job runs even if the idle condition below was never met.
            job.setOverrideDeadline(MAX_TIME_JOB)
            job.setRequiresDeviceIdle(true)

            val js = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            js.schedule(job.build())
        }
        else {
            // No scheduling here, so this cleanup runs on every schedule() call.
            CartsRepository.getInstance().clearOldCarts()
        }
    }


}
