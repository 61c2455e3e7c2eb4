/*
 * Two polling states, each carrying whether the operation has finished; isCompleted is true only
 * for COMPLETED.
 */
package syneza.diagnostics.service;

public enum OperationProgress {
    COMPLETED(true),
    STILL_IN_PROGRESS(false);

    private final boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    OperationProgress(boolean completed) {
        this.completed = completed;
    }
}
