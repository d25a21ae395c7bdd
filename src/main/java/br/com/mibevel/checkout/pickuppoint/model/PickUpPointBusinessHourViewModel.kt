/*
 * Mutable holder of an opening and closing Date, tagged by a weekday number or a Monday-to-Friday
 * flag.
 */
package br.com.mibevel.checkout.pickuppoint.model

import java.util.Date

class PickUpPointBusinessHourViewModel(var isMondayToFriday: Boolean = false,
                                       var weekDay: Int = 0,
                                       var opening: Date,
                                       var closing: Date)
