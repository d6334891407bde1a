package com.misatra.configswitch.client.gui.widget;

import com.misatra.configswitch.core.PackReport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_6382;

/**
 * The client-host drag-and-drop panel: a translucent frame with one prompt
 * line. Phases: waiting for a drop -> (drop rejected: hint + Cancel to retry)
 * -> result (close / open folder).
 */
@Environment(EnvType.CLIENT)
public class TransferPanel extends class_339 {
    private static final int SCRIM_COLOR = 0xC0101010;
    private static final int BOX_COLOR = 0xFF808080;
    private static final int ERROR_COLOR = 0xFFFF5555;
    private static final int HINT_COLOR = 0xFFFFFF;
    private static final int ERROR_TEXT_COLOR = 0xFF5555;
    private static final int BOX_MARGIN_X = 20;
    private static final int BOX_TOP = 40;
    private static final int BOX_BOTTOM_MARGIN = 40;
    private static final int HINT_ABOVE_CENTER = 10;
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 8;
    private static final int BUTTON_INSET = 12;
    private static final String PACKAGE_SUFFIX = ".zip";
    private static final String DISMISS_IMPORT_KEY = "configswitch.button.cancel_import";
    private static final String DISMISS_RESULT_KEY = "configswitch.button.close";
    private static final String OPEN_FOLDER_KEY = "configswitch.button.open_folder";
    private static final String HINT_DROP_KEY = "configswitch.transfer.hint_drop";
    private static final String READING_KEY = "configswitch.transfer.reading";
    private static final String NOTHING_DROPPED_KEY = "configswitch.transfer.nothing_dropped";
    private static final String NOT_A_FILE_KEY = "configswitch.transfer.not_a_file";
    private static final String WRONG_EXTENSION_KEY = "configswitch.transfer.wrong_extension";
    private static final String MULTIPLE_KEY = "configswitch.transfer.multiple_files";
    private static final String IMPORT_DONE_KEY = "configswitch.transfer.import_done";
    private static final String EXPORT_DONE_KEY = "configswitch.transfer.export_done";
    private static final String NOT_A_PACKAGE_KEY = "configswitch.transfer.not_a_package";
    private static final String CORRUPTED_KEY = "configswitch.transfer.corrupted";
    private static final String IO_FAILED_KEY = "configswitch.transfer.io_failed";

    @Environment(EnvType.CLIENT)
    public enum Kind {
        IMPORT,
        EXPORT
    }

    /** Why a dropped list was accepted or rejected. */
    @Environment(EnvType.CLIENT)
    public enum Reason {
        OK,
        EMPTY,
        NOT_A_FILE,
        WRONG_EXTENSION,
        MULTIPLE
    }

    /**
     * A validated drop: {@code packagePath} is non-null iff the drop is a single
     * regular package-suffixed file; every other list becomes a reason code for
     * the prompt line instead of a thrown error.
     *
     * @param packagePath the single dropped package file, non-null on {@code OK}
     * @param reason the validation verdict for the dropped list
     */
    @Environment(EnvType.CLIENT)
    public record Drop(Path packagePath, Reason reason) {
    }

    private final class_327 textRenderer;
    private final Runnable onDismiss;
    private final class_4185 dismissButton;
    private final class_4185 openButton;
    private class_2561 hint;
    private boolean hintIsError;
    private Path openTarget;
    private boolean waitingDrop;

    public TransferPanel(int screenWidth, int screenHeight, Runnable onDismiss) {
        // The widget spans the whole screen from 0,0, which lets the scrim cover everything and
        // the click handlers receive every click.
        super(0, 0, screenWidth, screenHeight, class_2561.method_43473());
        this.textRenderer = class_310.method_1551().field_1772;
        this.onDismiss = onDismiss;
        this.dismissButton = class_4185.method_46430(class_2561.method_43471(DISMISS_IMPORT_KEY), b -> dismiss())
                .method_46434(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431();
        this.openButton = class_4185.method_46430(class_2561.method_43471(OPEN_FOLDER_KEY), b -> openFolder())
                .method_46434(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431();
        // The panel and open button start with field_22764 false. The draw and click handlers do
        // nothing until beginDrop or showResult sets it.
        this.openButton.field_22764 = false;
        this.field_22764 = false;
    }

    /**
     * The drop verdict for an OS drop list. No client state, no IO beyond the
     * regular-file check.
     */
    static Drop pick(List<Path> paths) {
        // A null list is treated the same as an empty one, so callers need no null guard.
        if (paths == null || paths.isEmpty()) {
            return new Drop(null, Reason.EMPTY);
        }
        if (paths.size() > 1) {
            return new Drop(null, Reason.MULTIPLE);
        }
        Path path = paths.getFirst();
        // A null entry or a directory counts as NOT_A_FILE. This check runs after the size check,
        // so a multi-item drop always reports MULTIPLE, even if its items are not files.
        if (path == null || !Files.isRegularFile(path)) {
            return new Drop(null, Reason.NOT_A_FILE);
        }
        // Lower-cased with Locale.ROOT so "Pack.ZIP" matches the suffix and the result does not
        // depend on the user's locale.
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        if (!name.endsWith(PACKAGE_SUFFIX)) {
            return new Drop(null, Reason.WRONG_EXTENSION);
        }
        return new Drop(path, Reason.OK);
    }

    /** The hint translation key for a verdict — one line per reason. */
    static String hintKey(Reason reason) {
        // This switch has no default, so a new Reason constant fails to compile until it gets a
        // key.
        return switch (reason) {
            case OK -> HINT_DROP_KEY;
            case EMPTY -> NOTHING_DROPPED_KEY;
            case NOT_A_FILE -> NOT_A_FILE_KEY;
            case WRONG_EXTENSION -> WRONG_EXTENSION_KEY;
            case MULTIPLE -> MULTIPLE_KEY;
        };
    }

    /** The result-line translation key for a structured pack outcome. */
    static String resultKey(Kind kind, PackReport.outcome outcome) {
        // Like hintKey, a new outcome constant must be mapped here before this compiles.
        return switch (outcome) {
            case SUCCESS -> kind == Kind.IMPORT ? IMPORT_DONE_KEY : EXPORT_DONE_KEY;
            case NOT_A_PACKAGE -> NOT_A_PACKAGE_KEY;
            case CORRUPTED -> CORRUPTED_KEY;
            case IO_FAILED -> IO_FAILED_KEY;
        };
    }

    /**
     * Whether the result screen may offer the open-folder action: only on
     * success, and only while the target directory still exists.
     */
    static boolean canOpenFolder(PackReport report, Path openTarget) {
        // The directory check runs once, when the result is shown. A folder removed afterwards
        // still leaves the button visible.
        return report != null
                && report.outcome() == PackReport.outcome.SUCCESS
                && openTarget != null
                && Files.isDirectory(openTarget);
    }

    /** Show the drop prompt. */
    public final void beginDrop() {
        this.field_22764 = true;
        this.waitingDrop = true;
        // Clearing openTarget means a folder from an earlier result is not offered, and layout
        // centres a single button.
        this.openTarget = null;
        // The label is restored because showResult switches it to the close key.
        this.dismissButton.method_25355(class_2561.method_43471(DISMISS_IMPORT_KEY));
        setHint(class_2561.method_43471(HINT_DROP_KEY), false);
        layoutButtons();
    }

    /**
     * Validate one OS drop. On acceptance returns the package path and shows the
     * reading line; on any rejection shows the reason and returns null — the
     * Cancel button then doubles as "retry".
     */
    public Path acceptDrop(List<Path> paths) {
        Drop drop = pick(paths);
        if (drop.reason() != Reason.OK) {
            // The error flag also turns the border and text red until the next setHint.
            setHint(class_2561.method_43471(hintKey(drop.reason())), true);
            return null;
        }
        // Passing false resets the error colours left by an earlier rejected drop.
        setHint(class_2561.method_43469(READING_KEY, drop.packagePath().getFileName().toString()), false);
        return drop.packagePath();
    }

    /**
     * Show the pack result: summary line, the accurate dismiss label, and the
     * open-folder action when it makes sense.
     */
    public void showResult(Kind kind, PackReport report, Path openTarget) {
        this.field_22764 = true;
        this.waitingDrop = false;
        // openTarget must be assigned before layoutButtons, which reads it to choose between one
        // and two buttons.
        this.openTarget = canOpenFolder(report, openTarget) ? openTarget : null;
        this.dismissButton.method_25355(class_2561.method_43471(DISMISS_RESULT_KEY));
        // report.outcome() is dereferenced here, so showResult needs a non-null report even though
        // canOpenFolder accepts null.
        setHint(class_2561.method_43471(resultKey(kind, report.outcome())),
                report.outcome() != PackReport.outcome.SUCCESS);
        layoutButtons();
    }

    /** Hide the panel and notify the host. */
    public void dismiss() {
        this.field_22764 = false;
        // Clearing waitingDrop keeps isWaitingDrop false if the panel is later shown through
        // showResult.
        this.waitingDrop = false;
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    public boolean isWaitingDrop() {
        return this.field_22764 && this.waitingDrop;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (!this.field_22764) {
            return;
        }
        int left = BOX_MARGIN_X;
        int right = this.method_25368() - BOX_MARGIN_X;
        int top = BOX_TOP;
        int bottom = this.method_25364() - BOX_BOTTOM_MARGIN;

        context.method_25294(0, 0, this.method_25368(), this.method_25364(), SCRIM_COLOR);
        int border = this.hintIsError ? ERROR_COLOR : BOX_COLOR;
        context.method_25294(left, top, right, top + 1, border);
        context.method_25294(left, bottom - 1, right, bottom, border);
        // The side bars run from top+1 to bottom-1, so they do not overlap the top and bottom
        // lines.
        context.method_25294(left, top + 1, left + 1, bottom - 1, border);
        context.method_25294(right - 1, top + 1, right, bottom - 1, border);

        if (this.hint != null) {
            // Example with height 240: box 40..200, centre 120, so the text draws at y 110.
            int y = (top + bottom) / 2 - HINT_ABOVE_CENTER;
            context.method_27534(this.textRenderer, this.hint, this.method_25368() / 2, y,
                    this.hintIsError ? ERROR_TEXT_COLOR : HINT_COLOR);
        }
        this.dismissButton.method_25394(context, mouseX, mouseY, delta);
        if (this.openButton.field_22764) {
            this.openButton.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!this.field_22764) {
            return false;
        }
        // Returning early keeps a click the dismiss button handled from also reaching the open
        // button.
        if (this.dismissButton.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (this.openButton.field_22764) {
            this.openButton.method_25402(mouseX, mouseY, button);
        }
        // Modal: clicks outside the buttons are swallowed, not passed through.
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (!this.field_22764) {
            return false;
        }
        // Releases go to both buttons with no position check of their own, and are then swallowed
        // like clicks.
        this.dismissButton.method_25406(mouseX, mouseY, button);
        if (this.openButton.field_22764) {
            this.openButton.method_25406(mouseX, mouseY, button);
        }
        return true;
    }

    /**
     * The panel adds no narration entries.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }

    private void setHint(class_2561 hint, boolean error) {
        this.hint = hint;
        this.hintIsError = error;
    }

    private void layoutButtons() {
        // Example with height 240: 240-40-20-12 = 168, which puts the row inside the bottom
        // border.
        int row = this.method_25364() - BOX_BOTTOM_MARGIN - BUTTON_HEIGHT - BUTTON_INSET;
        // Example with width 320: two buttons give rowWidth 80*2+8 = 168 and startX 76, while one
        // button gives 80 and startX 120.
        int buttons = this.openTarget != null ? 2 : 1;
        int rowWidth = BUTTON_WIDTH * buttons + BUTTON_GAP * (buttons - 1);
        int startX = (this.method_25368() - rowWidth) / 2;
        this.dismissButton.method_48229(startX, row);
        // The open button is positioned even when it is hidden, so a later call only has to flip
        // its flag.
        this.openButton.method_48229(startX + BUTTON_WIDTH + BUTTON_GAP, row);
        this.openButton.field_22764 = this.openTarget != null;
    }

    private void openFolder() {
        // This guard covers a press while no folder is set. The button is only shown when
        // openTarget is non-null.
        if (this.openTarget == null) {
            return;
        }
        class_156.method_668().method_672(this.openTarget.toFile());
    }
}
