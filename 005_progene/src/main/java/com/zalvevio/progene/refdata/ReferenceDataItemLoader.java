/*
 * Resolves reference data items to ClcObjects. A name and URL are turned into a ClcUrlBean through
 * the shared ParameterFactory, and the same factory is then asked for the object. The overloads
 * chain: an item and location yield the name and URL, the two-argument form supplies the shared
 * WorkbenchManager as application context, and the three-argument form does the lookup. Every
 * failure it catches, and a null result, comes out as a ReferenceDataItemLoaderException carrying
 * the name and URL. getUrlBean goes the other way, building a URL bean from an existing object.
 */
package com.zalvevio.progene.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.PersistenceExceptionUnchecked;
import com.zalvevio.api.base.persistence.accesscontrol.AuthenticationFailureException;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import org.slf4j.Logger;

public class ReferenceDataItemLoader {

	private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, ReferenceDataItemLoader.class);

	public static ClcUrlBean getUrlBean(ClcObject clcObject) {
		ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
		return pf.createClcUrl(clcObject);
	}
	public static ClcObject getClcObject(String name, String url, ApplicationContext applicationContext) throws ReferenceDataItemLoaderException {
		ParameterFactory pf = ParameterFactoryManager.getParameterFactory();
		// The bean is built outside the try, so anything createClcUrl throws is not wrapped.
		ClcUrlBean urlBean = pf.createClcUrl(name, url);
		try {
			ClcObject clcObject = pf.getClcObjectFromUrl(urlBean, applicationContext);
			// A null result counts as a failure too, using the exception form without a cause.
			if (clcObject == null) {
				throw new ReferenceDataItemLoaderException(name, url);
			}
			return clcObject;
		} catch (PersistenceException | PersistenceExceptionUnchecked e) {
			// Persistence failures are logged at debug level and bad URLs or failed authentication
			// at info. Only the URL is logged; the original exception is kept as the cause of the
			// wrapper.
			LOGGER.debug("Persistence exception resolving " + url);
			throw new ReferenceDataItemLoaderException(name, url, e);
		} catch (InvalidClcUrlException | AuthenticationFailureException e) {
			LOGGER.info("Exception trying to access "+url);
			throw new ReferenceDataItemLoaderException(name, url, e);
		}
	}
	public static ClcObject getClcObject(String name, String url) throws ReferenceDataItemLoaderException {
		// The shared WorkbenchManager serves as the ApplicationContext for the lookup.
		WorkbenchManager applicationContext = WorkbenchManager.getSharedInstance();
		return getClcObject(name, url, applicationContext);
	}
	public static ClcObject getClcObject(ReferenceDataItem item, ReferenceDataLocation dataLocation) throws ReferenceDataItemLoaderException {
		String name = item.getName();
		// The URL is chosen per location by the item, so the location decides which URL is
		// resolved.
		String url = item.getUrl(dataLocation);
		return getClcObject(name, url);
	}
}
