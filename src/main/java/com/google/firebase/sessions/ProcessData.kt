/*
 * Serializable value pairing a process id with a uuid string, where two instances are equal only
 * when both fields match, and hashCode mixes those same two fields so equal instances always hash
 * alike.
 */
package com.google.firebase.sessions

import kotlinx.serialization.Serializable

@Serializable
internal class ProcessData(val pid: Int, val uuid: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ProcessData) {
            return false
        }
        val that = other
        if (pid != that.pid) {
            return false
        }
        return uuid == that.uuid
    }

    override fun hashCode(): Int {
        // Int.hashCode() is the int itself, so pid 2 with a uuid hash of 5 gives 31 * 2 + 5 = 67.
        return 31 * pid.hashCode() + uuid.hashCode()
    }

    override fun toString(): String {
        return "ProcessData(pid=$pid, uuid=$uuid)"
    }
}
