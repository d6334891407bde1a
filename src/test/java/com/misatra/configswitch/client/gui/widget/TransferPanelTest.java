/*
 * Checks the verdict TransferPanel.pick gives a list of dropped paths. A single file ending in
 * .zip comes back OK with that path kept in the Drop, and each other kind of list gets its own
 * reason.
 */
package com.misatra.configswitch.client.gui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferPanelTest {

    @Test
    void pickReasons(@TempDir Path dir) throws Exception {
        // The upper-case .ZIP still counts as a zip, so the extension check ignores case.
        Path zip = Files.writeString(dir.resolve("Pack.ZIP"), "zip");
        Path json = Files.writeString(dir.resolve("a.json"), "{}");
        assertEquals(new TransferPanel.Drop(zip, TransferPanel.Reason.OK), TransferPanel.pick(List.of(zip)));
        assertEquals(TransferPanel.Reason.EMPTY, TransferPanel.pick(List.of()).reason());
        // Two paths give MULTIPLE even when one of them is a zip.
        assertEquals(TransferPanel.Reason.MULTIPLE, TransferPanel.pick(List.of(zip, json)).reason());
        assertEquals(TransferPanel.Reason.NOT_A_FILE, TransferPanel.pick(List.of(dir)).reason());
        assertEquals(TransferPanel.Reason.WRONG_EXTENSION, TransferPanel.pick(List.of(json)).reason());
    }
}
