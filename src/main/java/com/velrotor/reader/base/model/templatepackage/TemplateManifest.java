package com.velrotor.reader.base.model.templatepackage;

import com.velrotor.reader.base.utils.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The manifest of a title's template package (the HTML and styles its articles are shown with), kept in the storage
 * at {@code customer/templates/folderId/manifest.json}.
 */
public class TemplateManifest {

    private final String customer;
    private final String folderId;
    private final JSONObject manifest;

    /**
     * Private: instances come only from initTemplateManifest, so manifest is always JSON that
     * parsed.
     */
    private TemplateManifest(String customer, String folderId, JSONObject manifest) {
        this.customer = customer;
        this.folderId = folderId;
        this.manifest = manifest;
    }

    /** @throws FileNotFoundException when the title's template package is not downloaded */
    public static TemplateManifest initTemplateManifest(String customer, String folderId) throws IOException {
        File file = Storage.getInstance().getFile(customer + "/templates/" + folderId + "/manifest.json");
        // Checking first gives a FileNotFoundException, which callers can tell apart from a
        // damaged manifest.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        try {
            // The whole file is read as UTF-8. A JSONException is wrapped, so the method throws
            // only IOException.
            return new TemplateManifest(customer, folderId, new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Invalid template manifest " + file, e);
        }
    }

    public String getCustomer() {
        return customer;
    }

    public String getFolderId() {
        return folderId;
    }
}
