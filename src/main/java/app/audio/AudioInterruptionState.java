package app.audio;

/**
 * Process-wide flag: set while the SDK listens for audio interruptions.
 */
final class AudioInterruptionState {
    private static final AudioInterruptionState INSTANCE = new AudioInterruptionState();
    private volatile boolean interrupted;

    private AudioInterruptionState() {
    }

    static AudioInterruptionState getInstance() {
        return INSTANCE;
    }

    void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
