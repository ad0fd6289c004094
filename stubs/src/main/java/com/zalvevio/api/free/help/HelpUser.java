// Stand-in for the absent workbench host.
package com.zalvevio.api.free.help;

// Something with a page in the help.
public interface HelpUser {
    String getHelpID();

    String getHelpSetName();
}
