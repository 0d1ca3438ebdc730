/*
 * Names four phases of a cancellable job: pending, running, finished and cancelled.
 */
package net.mivorio.dev285528.app313612;

/** The state of a job that another thread may cancel. */
enum CancelState {
    PENDING,
    RUNNING,
    FINISHED,
    CANCELLED
}
