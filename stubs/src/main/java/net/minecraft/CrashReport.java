// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft;

public class CrashReport {
    private final String title;
    private final Throwable exception;

    public CrashReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    public static CrashReport forThrowable(Throwable exception, String title) {
        return new CrashReport(title, exception);
    }

    public String getTitle() {
        return title;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * Only the title and exception text here; Minecraft adds the stack trace and system details.
     */
    public String getFriendlyReport() {
        return "---- Crash Report ----\nDescription: " + title + "\n\n" + exception;
    }
}
