// Stand-in for the host (Minecraft 1.7.10 / Forge / CustomNPCs / LWJGL), written from this mod's calls; not the real class.
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named message channel inside one JVM. Every send really goes through bytes: the sender writes one
 * discriminator byte and then the message's toBytes into a netty buffer; each receiver reads the
 * discriminator, builds a fresh instance of the registered class with its no-arg constructor, calls
 * fromBytes on exactly the message's bytes and hands the copy to the handler registered for its side.
 *
 * Server-bound messages come from the server player whose localClient flag is set. Client-bound
 * messages are added (decoded) to player.received, and for the localClient player the client handler runs too.
 */
public class SimpleNetworkWrapper {
    private static final class Registration {
        final int discriminator;
        final Class<? extends IMessage> type;
        final IMessageHandler<IMessage, ? extends IMessage> handler;
        final Side side;

        Registration(int discriminator, Class<? extends IMessage> type, IMessageHandler<IMessage, ? extends IMessage> handler, Side side) {
            this.discriminator = discriminator;
            this.type = type;
            this.handler = handler;
            this.side = side;
        }
    }

    private final String name;
    private final List<Registration> registrations = new ArrayList<Registration>();

    public SimpleNetworkWrapper(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public synchronized <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> messageHandler, Class<REQ> requestMessageType,
            int discriminator, Side side) {
        if (discriminator < 0 || discriminator > 255) {
            throw new IllegalArgumentException("discriminator out of range 0..255: " + discriminator);
        }
        for (Registration r : registrations) {
            if (r.discriminator == discriminator && r.type != requestMessageType) {
                throw new IllegalArgumentException("discriminator " + discriminator + " already used by " + r.type.getName());
            }
            if (r.type == requestMessageType && r.side == side) {
                throw new IllegalArgumentException(requestMessageType.getName() + " already registered for " + side);
            }
        }
        IMessageHandler<IMessage, ? extends IMessage> handler =
                (IMessageHandler<IMessage, ? extends IMessage>) newInstance(messageHandler);
        registrations.add(new Registration(discriminator, requestMessageType, handler, side));
    }

    /** The message classes registered to be handled on this side, by discriminator. */
    public synchronized Map<Integer, Class<?>> messages(Side side) {
        Map<Integer, Class<?>> out = new TreeMap<Integer, Class<?>>();
        for (Registration r : registrations) {
            if (r.side == side) out.put(Integer.valueOf(r.discriminator), r.type);
        }
        return out;
    }

    /** Client to server. The sender is the running server's player with localClient set. */
    public void sendToServer(IMessage message) {
        ByteBuf wire = encode(message, Side.SERVER);
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) {
            throw new IllegalStateException("sendToServer: no server is running");
        }
        EntityPlayerMP sender = null;
        for (EntityPlayerMP p : new ArrayList<EntityPlayerMP>(server.players)) {
            if (p.localClient) {
                sender = p;
                break;
            }
        }
        if (sender == null) {
            throw new IllegalStateException("sendToServer: no server player has localClient set");
        }
        Registration r = registrationFor(wire, Side.SERVER);
        IMessage copy = decode(r, wire);
        r.handler.onMessage(copy, new MessageContext(new NetHandlerPlayServer(sender)));
    }

    /** Server to one client. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        ByteBuf wire = encode(message, Side.CLIENT);
        deliverToClient(wire, player);
    }

    /** Server to every player of the running server. */
    public void sendToAll(IMessage message) {
        ByteBuf wire = encode(message, Side.CLIENT);
        for (EntityPlayerMP p : serverPlayers()) {
            deliverToClient(wire, p);
        }
    }

    /** Server to the players in the point's dimension whose squared distance is at most range squared. */
    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) {
        ByteBuf wire = encode(message, Side.CLIENT);
        double r2 = point.range * point.range;
        for (EntityPlayerMP p : serverPlayers()) {
            if (p.field_71093_bK != point.dimension) continue;
            double dx = p.field_70165_t - point.x;
            double dy = p.field_70163_u - point.y;
            double dz = p.field_70161_v - point.z;
            if (dx * dx + dy * dy + dz * dz <= r2) {
                deliverToClient(wire, p);
            }
        }
    }

    private void deliverToClient(ByteBuf wire, EntityPlayerMP player) {
        if (player == null) throw new NullPointerException("player");
        Registration r = registrationFor(wire, Side.CLIENT);
        IMessage copy = decode(r, wire);
        player.received.add(copy);
        if (player.localClient) {
            r.handler.onMessage(copy, new MessageContext(null));
        }
    }

    private static List<EntityPlayerMP> serverPlayers() {
        MinecraftServer server = MinecraftServer.func_71276_C();
        List<EntityPlayerMP> out = new ArrayList<EntityPlayerMP>();
        if (server != null) out.addAll(server.players);
        return out;
    }

    /** Writes the discriminator byte, then the message body. */
    private ByteBuf encode(IMessage message, Side receiver) {
        if (message == null) throw new NullPointerException("message");
        Registration r = registrationOf(message.getClass(), receiver);
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(r.discriminator);
        message.toBytes(buf);
        return buf;
    }

    /** Reads the discriminator from a private view of the wire bytes; the view is then at the body. */
    private Registration registrationFor(ByteBuf wire, Side receiver) {
        int discriminator = wire.getUnsignedByte(wire.readerIndex());
        synchronized (this) {
            for (Registration r : registrations) {
                if (r.discriminator == discriminator && r.side == receiver) return r;
            }
        }
        throw new IllegalStateException("channel " + name + ": no " + receiver + " handler for discriminator " + discriminator);
    }

    private static IMessage decode(Registration r, ByteBuf wire) {
        ByteBuf view = wire.duplicate(); // each receiver reads its own copy of the bytes
        view.readUnsignedByte();
        ByteBuf body = view.slice(); // exactly the message's bytes
        IMessage copy = newInstance(r.type);
        copy.fromBytes(body);
        return copy;
    }

    private synchronized Registration registrationOf(Class<?> type, Side receiver) {
        boolean known = false;
        for (Registration r : registrations) {
            if (r.type == type) {
                known = true;
                if (r.side == receiver) return r;
            }
        }
        throw new IllegalStateException("channel " + name + ": " + type.getName()
                + (known ? " is not registered to be handled on " + receiver : " is not registered"));
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + type.getName() + " with a no-arg constructor", e);
        }
    }
}
