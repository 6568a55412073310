/*
 * Combines the success, failure and cancel callbacks so one object can receive every outcome of a
 * task.
 */
package taskcore;

interface CompletionListener extends OnSuccessListener, OnFailureListener, OnCanceledListener {
}
