package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.util.clcurl.ClcLocalFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;

import java.io.File;

/**
 * Holds a tabular file from which to import metadata
 */
public abstract class MetadataFileHolder {

    /**
     * Sets the tabular file from the parameter string value of a {@link ClcUrlBean}
     *
     * @param url The {@link ClcUrlBean}
     */
    public void setFileUrl(ClcUrlBean url) {
        // A null bean clears the file.
        if ( url != null ) {
            ClcUrl<?> clcUrl;
            try {
                clcUrl = ClcUrlFactory.createClcUrl(url.getUrl());
            } catch (InvalidClcUrlException e) {
                // An unparsable URL is reported as an unchecked IllegalStateException, with the
                // parse failure kept as the cause.
                throw new IllegalStateException("Got invalid url: " + url, e);
            }

            // Only local file URLs are accepted. Any other kind throws instead of being ignored.
            if ( !(clcUrl instanceof ClcLocalFileUrl) ) {
                throw new IllegalStateException("Unexpectedly got url that is not for a local file: " + url);
            }
            ClcLocalFileUrl localFileUrl = (ClcLocalFileUrl) clcUrl;

            File file = ClcUrlFactory.getFileFrom(localFileUrl);
            setFile(file);
        }
        else {
            setFile(null);
        }
    }

    /**
     * Gets the {@link ClcUrlBean} for the file that this {@link MetadataFileHolder} holds
     *
     * @return The {@link ClcUrlBean}
     */
    public ClcUrlBean getFileUrl() {
        File file = getFile();
        // No file gives a null bean, matching setFileUrl, where null clears the file.
        if ( file != null ) {
            ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
            return pf.createClcUrl(file, true);
        }
        else {
            return null;
        }
    }

    /**
     * Sets the file that this {@link MetadataFileHolder} holds
     *
     * @param file The file ({@link File})
     */
    protected abstract void setFile(File file);

    /**
     * Gets the file that this {@link MetadataFileHolder} holds
     *
     * @return The file ({@link File})
     */
    protected abstract File getFile();
}
