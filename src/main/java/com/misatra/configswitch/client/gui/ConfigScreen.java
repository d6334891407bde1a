/*
 * Builds a screen of config rows and six action buttons, and turns row clicks and button presses
 * into requests for ConfigFileServices. The rows come either from configs() or from the repo's
 * backup snapshots, as showingBackups decides. A row click toggles that config's path in selected,
 * or restores the clicked snapshot. Push and fetch send the selected configs. A request made while
 * another runs is refused, and the screen then shows the busy line. The worker thread runs the
 * results; they reach status and the panel only through field_22787.execute, so the screen's state
 * changes on the client thread.
 */
package com.misatra.configswitch.client.gui;

import com.misatra.configswitch.client.gui.widget.ScrollableListWidget;
import com.misatra.configswitch.client.gui.widget.TransferPanel;
import com.misatra.configswitch.core.ConfigFileServices;
import com.misatra.configswitch.core.ExportRequest;
import com.misatra.configswitch.core.ImportRequest;
import com.misatra.configswitch.core.RestoreRequest;
import com.misatra.configswitch.core.SyncOutcome;
import com.misatra.configswitch.core.SyncReport;
import com.misatra.configswitch.core.SyncRequest;
import com.misatra.configswitch.discovery.BackupSnapshot;
import com.misatra.configswitch.discovery.ConfigScanner;
import com.misatra.configswitch.discovery.ModCandidate;
import com.misatra.configswitch.discovery.SubdirAnalyzer;
import com.misatra.configswitch.discovery.SubdirReport;
import com.misatra.configswitch.repo.ConfigPaths;
import com.misatra.configswitch.repo.ConfigRepo;
import com.misatra.configswitch.util.Log;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_6379;

/**
 * Lists this instance's configs and those in the repo, and pushes, fetches, restores, exports and
 * imports them. Closing returns to the parent screen.
 */
@Environment(EnvType.CLIENT)
public class ConfigScreen extends class_437 {
    /**
     * Height of each list row, handed to ScrollableListWidget by ConfigList.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int LIST_TOP = 24;
    private static final int BUTTON_WIDTH = 64;
    private static final int BUTTON_GAP = 4;
    /**
     * Must match the six addButton indices 0 to 5 in method_25426, or the button row is no longer
     * centred.
     */
    private static final int BUTTON_COUNT = 6;

    private final class_437 parent;
    /**
     * Resolves its paths when the screen is constructed, from FabricLoader and the user.home
     * property.
     */
    private final ConfigRepo repo = new ConfigRepo();
    /** Relative paths of the selected configs; kept while the rows are rebuilt. */
    private final Set<String> selected = new HashSet<>();
    /** The listed configs by relative path, each with its mod (null when none matched). */
    private Map<String, ModCandidate> configs = Map.of();
    private ConfigList list;
    private TransferPanel panel;
    /**
     * Drawn 46 pixels above the bottom edge; replaced by the backup hint, the busy line and the
     * results of operations.
     */
    private class_2561 status = class_2561.method_43473();
    /**
     * Chooses which rows rebuildRows builds, and so whether a row click selects a config or
     * restores a snapshot.
     */
    private boolean showingBackups;

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43471("configswitch.screen.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The panel is the first child, so it takes clicks first while shown; it is drawn last,
        // in method_25394.
        panel = method_25429(new TransferPanel(field_22789, field_22790, this::rebuildRows));
        // The list stops 56 pixels above the bottom, leaving room for the status line at 46 and
        // the buttons at 28.
        list = method_37063(new ConfigList(field_22787, field_22789, field_22790 - LIST_TOP - 56, LIST_TOP));
        list.setOnRowClick(this::onRowClick);
        // Push and fetch act on the same selected configs; only the direction flag differs.
        addButton(0, "push", () -> sync(true));
        addButton(1, "fetch", () -> sync(false));
        addButton(2, "restore", this::toggleBackups);
        addButton(3, "export", this::export);
        // Only arms the panel; the import itself starts in method_29638 once a file is dropped
        // onto the screen.
        addButton(4, "import", panel::beginDrop);
        addButton(5, "done", this::method_25419);
        // Runs after the list is created, because rebuildRows hands the rows to it.
        rebuildRows();
    }

    private void addButton(int index, String key, Runnable action) {
        // Centres the whole button row: 6 buttons of 64 plus 5 gaps of 4 span 404 pixels, so a
        // width of 854 gives left 225, and index 2 starts at 225 + 2 * 68 = 361.
        int left = (field_22789 - BUTTON_COUNT * BUTTON_WIDTH - (BUTTON_COUNT - 1) * BUTTON_GAP) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43471("configswitch.button." + key), button -> action.run())
                .method_46434(left + index * (BUTTON_WIDTH + BUTTON_GAP), field_22790 - 28, BUTTON_WIDTH, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFF);
        context.method_27534(field_22793, status, field_22789 / 2, field_22790 - 46, 0xFFFFFF);
        // Drawn after super's pass, so the panel covers the list and the buttons.
        panel.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    /** A drop goes to the panel while it waits for one; an accepted package is imported. */
    @Override
    public void method_29638(List<Path> paths) {
        if (!panel.isWaitingDrop()) {
            return;
        }
        Path input = panel.acceptDrop(paths);
        if (input == null) {
            return;
        }
        // The callback runs on the worker thread, so the panel update is posted to the client
        // thread; the result names the repo's global folder.
        if (!ConfigFileServices.importRepo(new ImportRequest(repo.root(), input, repo.backups(), report ->
                field_22787.execute(() -> panel.showResult(TransferPanel.Kind.IMPORT, report, repo.global()))))) {
            // A refused import dismisses the panel, so it does not stay waiting for a drop that
            // can no longer start anything.
            panel.dismiss();
            showBusyUnless(false);
        }
    }

    private void rebuildRows() {
        List<Row> rows = new ArrayList<>();
        if (showingBackups) {
            // Snapshot rows carry only the snapshot, newest first as ConfigRepo lists them.
            repo.snapshots().forEach(snapshot -> rows.add(new Row(null, null, snapshot)));
        } else {
            // Refreshing the field here keeps sync's lookup in step with the rows on screen.
            // Selected paths that are no longer listed stay in selected but drop out of sync's
            // filter.
            configs = configs();
            configs.forEach((path, mod) -> rows.add(new Row(path, mod, null)));
        }
        list.setRows(rows);
    }

    /**
     * The configs found in the config dir (flat files and the adopted top-level folders) and those
     * named in mappings.txt, sorted by relative path.
     */
    private Map<String, ModCandidate> configs() {
        List<ModCandidate> mods = FabricLoader.getInstance().getAllMods().stream()
                .map(mod -> new ModCandidate(mod.getMetadata().getId(), mod.getMetadata().getName())).toList();
        Map<String, ModCandidate> found = new TreeMap<>();
        Set<String> flatStems = new HashSet<>();
        for (Path file : new ConfigScanner().scan(repo.configDir())) {
            String name = file.getFileName().toString();
            // The scanner keeps only names with a dot after the first character, so lastIndexOf
            // never returns -1 here; "options.json" gives the stem "options". The stems are passed
            // to SubdirAnalyzer.
            flatStems.add(name.substring(0, name.lastIndexOf('.')));
            found.put(name, modFor(name, mods));
        }
        for (SubdirReport.Entry entry : SubdirAnalyzer.analyze(repo.configDir(), flatStems).entries()) {
            // Only adopted folders directly in the config dir are listed; an entry such as "a/b"
            // is skipped.
            if (entry.verdict() == SubdirReport.Verdict.ADOPTED && !entry.relativePath().contains("/")) {
                found.put(entry.relativePath(), modFor(entry.relativePath(), mods));
            }
        }
        // Paths recorded in mappings.txt but missing here are listed too, so configs pushed
        // elsewhere can be fetched; a path found locally keeps the mod matched by name.
        repo.readMappings().forEach((path, modId) -> {
            if (!found.containsKey(path)) {
                // An empty id means no mod. An id that no loaded mod has gets a candidate whose
                // display name is the id itself.
                found.put(path, modId.isEmpty() ? null : mods.stream().filter(mod -> mod.modId().equals(modId))
                        .findFirst().orElse(new ModCandidate(modId, modId)));
            }
        });
        return found;
    }

    /** The loaded mod with the longest id inside the lower-cased name, or null. */
    private static ModCandidate modFor(String name, List<ModCandidate> mods) {
        String lowerName = name.toLowerCase(Locale.ROOT);
        // With loaded ids "sodium" and "sodium-extra", the name "Sodium-Extra.json" lowercases to
        // contain both, and the longer id, "sodium-extra", wins. Ids are compared as they are,
        // without lowercasing.
        return mods.stream().filter(mod -> lowerName.contains(mod.modId()))
                .max(Comparator.comparingInt(mod -> mod.modId().length())).orElse(null);
    }

    private void onRowClick(Row row) {
        if (row.snapshot != null) {
            restore(row.snapshot);
        } else if (!selected.remove(row.relativePath)) {
            selected.add(row.relativePath);
        }
    }

    private void sync(boolean push) {
        // One timestamp for the whole request puts every backup of a fetch into the same snapshot
        // folder.
        String timeStamp = ConfigRepo.timestamp();
        List<ConfigPaths> paths = configs.entrySet().stream().filter(config -> selected.contains(config.getKey()))
                .map(config -> repo.paths(config.getKey(), timeStamp,
                        config.getValue() == null ? "" : config.getValue().modId()))
                .toList();
        SyncRequest request = new SyncRequest(paths, report -> {
            // Mappings are recorded only when something was pushed; a SKIPPED or FAILED push
            // leaves mappings.txt as it was.
            if (push && report.outcome() == SyncOutcome.SUCCESS) {
                try {
                    repo.recordMappings(paths);
                } catch (IOException e) {
                    Log.error("Could not record the mappings of the pushed configs", e);
                }
            }
            showStatus(push ? "push" : "fetch", report);
        });
        // ConfigFileServices returns false while another operation runs.
        showBusyUnless(push ? ConfigFileServices.push(request) : ConfigFileServices.fetch(request));
    }

    /** Restore switches the list to the backups; pressed again, it switches back. */
    private void toggleBackups() {
        showingBackups = !showingBackups;
        // Leaving the backup list clears the hint.
        status = showingBackups ? class_2561.method_43471("configswitch.status.pick_backup") : class_2561.method_43473();
        rebuildRows();
    }

    private void restore(BackupSnapshot snapshot) {
        // The clicked snapshot came from the backup list, so this switches back to the configs
        // before the restore starts.
        toggleBackups();
        showBusyUnless(ConfigFileServices.restore(new RestoreRequest(snapshot, repo.configDir(), repo.backupRoot(),
                report -> showStatus("restore", report))));
    }

    private void export() {
        // Falls back to an empty version when no "minecraft" container is found.
        String version = FabricLoader.getInstance().getModContainer("minecraft")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("");
        Path output = repo.exports().resolve("configswitch-" + ConfigRepo.timestamp() + ".zip");
        showBusyUnless(ConfigFileServices.exportRepo(new ExportRequest(repo.root(), output, version, report ->
                field_22787.execute(() -> panel.showResult(TransferPanel.Kind.EXPORT, report, repo.exports())))));
    }

    /** Called on the background thread; the status changes on the client thread. */
    private void showStatus(String operation, SyncReport report) {
        // The outcome's enum name picks the key; SUCCESS gives "configswitch.outcome.success".
        class_2561 outcome = class_2561.method_43471("configswitch.outcome." + report.outcome().name().toLowerCase(Locale.ROOT));
        // Status takes the operation's key, with the outcome text and the file count as arguments.
        field_22787.execute(() -> status = class_2561.method_43469("configswitch.status." + operation, outcome,
                report.fileCount()));
    }

    /** A request that ConfigFileServices refused, because another one runs, shows the busy line. */
    private void showBusyUnless(boolean accepted) {
        // An accepted request leaves the status alone until its callback replaces it.
        if (!accepted) {
            status = class_2561.method_43471("configswitch.status.busy");
        }
    }

    /** A config (relativePath and mod) or, while the backups are shown, a snapshot. */
    private final class Row extends class_4265.class_4266<Row> {
        /**
         * Null for snapshot rows, as is mod; snapshot is null for config rows.
         */
        private final String relativePath;
        private final ModCandidate mod;
        private final BackupSnapshot snapshot;

        private Row(String relativePath, ModCandidate mod, BackupSnapshot snapshot) {
            this.relativePath = relativePath;
            this.mod = mod;
            this.snapshot = snapshot;
        }

        @Override
        public void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean hovered, float tickDelta) {
            // Centres text 8 pixels high, so an entryHeight of 20 draws at y + 6; hovered rows are
            // tinted.
            context.method_27535(field_22793, label(), x + 2, y + (entryHeight - 8) / 2, hovered ? 0xFFFFA0 : 0xFFFFFF);
        }

        private class_2561 label() {
            if (snapshot != null) {
                return class_2561.method_43469("configswitch.row.snapshot", snapshot.timeStamp(),
                        snapshot.relativePaths().size());
            }
            // Reads selected on each draw, so a click shows at once without a rebuild.
            return class_2561.method_43469(selected.contains(relativePath) ? "configswitch.row.selected"
                    : "configswitch.row.unselected", relativePath,
                    mod != null ? mod.displayName() : class_2561.method_43471("configswitch.row.no_mod"));
        }

        @Override
        public List<? extends class_364> method_25396() {
            return List.of();
        }

        @Override
        public List<? extends class_6379> method_37025() {
            return List.of();
        }
    }

    private static final class ConfigList extends ScrollableListWidget<Row> {
        private ConfigList(class_310 client, int width, int height, int y) {
            super(client, width, height, y, ROW_HEIGHT);
        }

        private void setRows(List<Row> rows) {
            method_25314(rows);
        }
    }
}
