/*
 * obtainInstance lazily creates one shared instance under synchronization. beginTransaction only
 * opens a new transaction on the activity's support fragment manager, and the caller still has to
 * commit it.
 */
package app.common.util

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

class FragmentTransactions {

    companion object TransactionHelperFactory {
        private var instance: FragmentTransactions? = null

        @JvmStatic
        @Synchronized
        fun obtainInstance(): FragmentTransactions? {

            if (instance == null) {
                instance = FragmentTransactions()
            }

            return instance
        }
    }

    fun beginTransaction(fragmentActivity: FragmentActivity) : FragmentTransaction {
        return fragmentActivity.supportFragmentManager.beginTransaction()
    }
}
