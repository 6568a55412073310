/*
 * Unchecked exception naming the date for which no next prayer time was found.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import java.util.Date

class NoPrayerTimeException(today: Date) : RuntimeException("Fail to determine nextPraytime for $today")
