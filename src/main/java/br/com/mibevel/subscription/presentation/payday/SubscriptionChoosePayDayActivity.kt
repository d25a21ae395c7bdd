/*
 * Sets up a pay-day screen that shows four fixed frequency strings in a vertical RecyclerView
 * through SubscriptionChoosePayDayAdapter. The strings are built in onCreate and given to the
 * adapter before the RecyclerView is looked up. If the layout has no view with that id, the
 * adapter is never attached and the screen shows no list.
 */
package br.com.mibevel.subscription.presentation.payday

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.subscription.R
import br.com.mibevel.utils.ui.MibevelBaseActivity

class SubscriptionChoosePayDayActivity : MibevelBaseActivity() {

   private var list: RecyclerView? = null

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_subscription_choose_pay_day)


      setTitle(R.string.label_choose_pay_day)
      setDisplayHomeAsUpEnabled(true)

      val adapter = SubscriptionChoosePayDayAdapter()
      // This local list shadows the field of the same name, so the RecyclerView is stored through
      // this.list below.
      val list = ArrayList<String>()
      list.add("Uma vez por semana")
      list.add("2 vez por semana")
      list.add("3 vez por semana")
      list.add("4 vez por semana")
      adapter.setPaydayList(list)

      findViewById<RecyclerView?>(R.id.actSubscriptionChoosePayDay_rvPayDay)?.let { recyclerView ->
         this.list = recyclerView
         recyclerView.adapter = adapter
         recyclerView.layoutManager = LinearLayoutManager(context)
      }
   }
}
