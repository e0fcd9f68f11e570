package com.aldatra.npchealthbars;

/**
 * Server-side proxy. Client-only setup is in {@link com.aldatra.npchealthbars.client.ClientProxy}.
 */
public class CommonProxy
{
    /**
     * Overridden by the client proxy; a dedicated server has nothing to register.
     */
    public void registerClient()
    {
        // No client rendering on the dedicated side.
    }
}
