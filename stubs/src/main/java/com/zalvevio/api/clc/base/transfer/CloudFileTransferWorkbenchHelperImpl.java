// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.transfer;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.util.MessageHandler;
import com.zalvevio.api.base.util.clcurl.ClcCloudFileUrl;
import com.zalvevio.api.free.transfer.CloudFileTransferWorkbenchHelper;
import com.zalvevio.client.thin.model.exceptions.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds cloud file urls in parameters. This workbench has no cloud file transfer service, so transfers are refused.
 */
public final class CloudFileTransferWorkbenchHelperImpl extends CloudFileTransferWorkbenchHelper {
    private static final CloudFileTransferWorkbenchHelperImpl INSTANCE = new CloudFileTransferWorkbenchHelperImpl();

    private CloudFileTransferWorkbenchHelperImpl() {
    }

    public static CloudFileTransferWorkbenchHelperImpl getInstance() {
        return INSTANCE;
    }

    /** The cloud urls among the parameter's values (the type tells how they will be used). */
    public List<ClcCloudFileUrl> getClcCloudFileUrlsFromAlgoParameter(Parameter<?> parameter, CloudFileType type) {
        List<ClcCloudFileUrl> result = new ArrayList<>();
        for (Object value : parameter.getValues()) {
            if (value instanceof ClcUrlBean) {
                String url = ((ClcUrlBean) value).getUrl();
                if (url != null && url.startsWith(ClcCloudFileUrl.PREFIX)) {
                    result.add(new ClcCloudFileUrl(url.substring(ClcCloudFileUrl.PREFIX.length())));
                }
            }
        }
        return result;
    }

    public void checkFileTransferManagerReachable() throws ServiceException {
        throw new ServiceException("No cloud file transfer service is available");
    }

    public Map<ClcCloudFileUrl, File> replaceCloudFileUrlDirectoriesWithTempDirectories(List<ClcCloudFileUrl> directories,
                                                                                      AlgoParameters parameters,
                                                                                      String parameterUniqueId)
        throws ServiceException {
        throw new ServiceException("No cloud file transfer service is available");
    }

    public Map<ClcCloudFileUrl, File> downloadCloudFileUrls(Map<String, AlgoParameters> elementIdToParameters,
                                                            Map<String, Map<String, List<ClcCloudFileUrl>>> downloads,
                                                            Activity activity, MessageHandler messageHandler)
        throws ServiceException {
        throw new ServiceException("No cloud file transfer service is available");
    }
}
