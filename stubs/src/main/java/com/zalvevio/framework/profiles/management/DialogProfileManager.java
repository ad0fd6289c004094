// Stand-in for the absent workbench host.
package com.zalvevio.framework.profiles.management;

import java.io.IOException;

// Adds profiles for one product.
public class DialogProfileManager {
    private final ProfileRepository repository;
    private final ProfileProductInfo product;

    public DialogProfileManager(ProfileRepository repository, ProfileProductInfo product) {
        this.repository = repository;
        this.product = product;
    }

    public ProfileInfo addProfile(String name) throws IOException {
        if (name == null || name.isBlank() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new IOException("Not a valid profile name: " + name);
        }
        return repository.createProfile(name.trim(), product);
    }
}
