// Stand-in for the absent workbench host.
package com.zalvevio.api.server.command;

import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.exceptions.CommandNotFoundException;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import java.util.HashMap;
import java.util.Map;

// Caches server command references by id.
public class CommandHelper {
    private static final CommandHelper INSTANCE = new CommandHelper();
    private final Map<String, ServerCommandReference> cache = new HashMap<>();

    public static CommandHelper getInstance() {
        return INSTANCE;
    }

    public ServerCommandReference getServerCommandReference(String commandId) throws CommandNotFoundException, ServiceException {
        ServerCommandReference ref = cache.get(commandId);
        if (ref == null) {
            ref = ServerFacadeImpl.getFacade().getServerCommandRefLoaded(commandId);
            if (ref == null) {
                throw new CommandNotFoundException(commandId);
            }
            cache.put(commandId, ref);
        }
        return ref;
    }

    public void updateCachedServerCommandReference(String commandId) throws CommandNotFoundException, ServiceException {
        cache.remove(commandId);
        getServerCommandReference(commandId);
    }
}
