// Stand-in for the absent workbench host.
package com.zalvevio.framework.profiles.management;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// Profiles stored as folders <root>/<name>/<productId>; the active one per product named in <root>/active-<productId>.
public class ProfileRepository {
    private final File root;

    public ProfileRepository(File root) {
        this.root = root;
    }

    public List<ProfileInfo> getCompatibleProfiles(ProfileProductInfo product) {
        List<ProfileInfo> result = new ArrayList<>();
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs != null) {
            java.util.Arrays.sort(dirs);
            for (File d : dirs) {
                File settings = new File(d, product.getProductId());
                if (settings.isDirectory()) {
                    result.add(new ProfileInfo(d.getName(), product.getProductId(), settings));
                }
            }
        }
        return result;
    }

    public ProfileInfo createProfile(String name, ProfileProductInfo product) throws IOException {
        File settings = new File(new File(root, name), product.getProductId());
        Files.createDirectories(settings.toPath());
        return new ProfileInfo(name, product.getProductId(), settings);
    }

    public ProfileInfo getActiveProfile(ProfileProductInfo product) {
        File f = activeFile(product.getProductId());
        try {
            String name = f.isFile() ? Files.readString(f.toPath(), StandardCharsets.UTF_8).trim() : null;
            for (ProfileInfo p : getCompatibleProfiles(product)) {
                if (p.getName().equals(name)) {
                    return p;
                }
            }
        } catch (IOException e) {
            // no readable active marker: no active profile
        }
        return null;
    }

    public void setActiveProfile(ProfileInfo profile, ProfileProductInfo product) throws IOException {
        Files.createDirectories(root.toPath());
        Files.writeString(activeFile(product.getProductId()).toPath(), profile.getName(), StandardCharsets.UTF_8);
    }

    // Forgets the profile; its folder is removed by the caller.
    public void deleteProfile(ProfileInfo profile) throws IOException {
        File f = activeFile(profile.getProductId());
        if (f.isFile() && Files.readString(f.toPath(), StandardCharsets.UTF_8).trim().equals(profile.getName())) {
            Files.delete(f.toPath());
        }
    }

    private File activeFile(String productId) {
        return new File(root, "active-" + productId);
    }
}
