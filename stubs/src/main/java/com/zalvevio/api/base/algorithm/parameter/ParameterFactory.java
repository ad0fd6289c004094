// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.accesscontrol.AuthenticationFailureException;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.clcurl.ClcObjectUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Creates urls to objects and files, and parameters holding them. */
public class ParameterFactory {
    ParameterFactory() {
    }

    /** A url to the object (a stored element's address, else one for the object in memory). */
    public ClcUrlBean createClcUrl(ClcObject object) {
        return new ClcUrlBeanImpl(object.getName(), ClcUrlFactory.getObjectUrl(object).asString(), object);
    }

    public ClcUrlBean createClcUrl(String name, String url) {
        return new ClcUrlBeanImpl(name, url);
    }

    /** A url to a local file or folder. */
    public ClcUrlBean createClcUrl(File file, boolean local) {
        return new ClcUrlBeanImpl(file.getName(), ClcUrlFactory.getLocalFileUrl(file.getAbsolutePath()).asString());
    }

    /** The object the url refers to, or null when it cannot be found. */
    public ClcObject getClcObjectFromUrl(ClcUrlBean bean, ApplicationContext context)
        throws PersistenceException, InvalidClcUrlException, AuthenticationFailureException {
        if (bean instanceof ClcUrlBeanImpl && ((ClcUrlBeanImpl) bean).getObject() != null) {
            return ((ClcUrlBeanImpl) bean).getObject();
        }
        ClcUrl<?> url = ClcUrlFactory.createClcUrl(bean.getUrl());
        return url instanceof ClcObjectUrl ? ClcUrlFactory.getObjectFrom((ClcObjectUrl) url) : null;
    }

    /** The file the url refers to. */
    public File getFileFromUrl(ClcUrlBean bean) throws InvalidClcUrlException {
        return ClcUrlFactory.getFileFrom(ClcUrlFactory.castToFileUrl(ClcUrlFactory.createClcUrl(bean.getUrl())));
    }

    public Parameter<ClcUrlBean> createClcUrlParameter(String option, String shortDescription, String longDescription,
                                                       ParameterValueDefinition<? super ClcUrlBean> valueDefinition,
                                                       boolean mandatory, ClcUrlBean... values) {
        return new Parameter<>(option, ClcUrlBean.class, shortDescription, longDescription, valueDefinition, mandatory,
            new ArrayList<>(Arrays.asList(values)));
    }

    public Parameter<ClcUrlBean> createClcUrlParameter(String option, String shortDescription, String longDescription,
                                                       ParameterValueDefinition<? super ClcUrlBean> valueDefinition,
                                                       boolean mandatory, List<? extends ClcUrlBean> values) {
        return new Parameter<>(option, ClcUrlBean.class, shortDescription, longDescription, valueDefinition, mandatory, values);
    }

    /** A builder for a copy of the parameter. */
    public <T> ParameterBuilder<T> copyParameter(Parameter<T> parameter) {
        return new ParameterBuilder<>(parameter.copy());
    }

    /** Builds a parameter from a copy. */
    public static final class ParameterBuilder<T> {
        private final Parameter<T> parameter;

        ParameterBuilder(Parameter<T> parameter) {
            this.parameter = parameter;
        }

        public ParameterBuilder<T> values(List<? extends T> values) {
            parameter.setValues(values);
            return this;
        }

        public ParameterBuilder<T> role(String role) {
            parameter.setRole(role);
            return this;
        }

        public Parameter<T> finish() {
            return parameter;
        }
    }
}
