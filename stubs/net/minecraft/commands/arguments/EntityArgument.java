// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Player selectors: @s, @p, @r, @a, or a player name. */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument m_91466_() { return new EntityArgument(true); }
    public static EntityArgument m_91470_() { return new EntityArgument(false); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // This stub makes no permission check, while Minecraft needs permission level 2 to use a
        // selector.
        List<ServerPlayer> found = ctx.getArgument(name, Selector.class).find(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found.get(0);
    }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = ctx.getArgument(name, Selector.class).find(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Bracketed selector arguments are not read here, as they are in Minecraft, so they
            // fail the parse.
            text = "@" + reader.readUnquotedString();
            if (!List.of("@s", "@p", "@r", "@a").contains(text)) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '" + text + "'", reader.getString(), start);
            }
            if (single && text.equals("@a")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one", reader.getString(), start);
            }
        } else {
            text = reader.readUnquotedString();
            // A UUID is longer than 16 characters and fails here, whereas Minecraft's parser
            // accepts one.
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
            }
        }
        return new Selector(text);
    }

    /** A parsed selector, resolved against the source when the command runs. */
    public static final class Selector {
        private final String text;

        Selector(String text) {
            this.text = text;
        }

        List<ServerPlayer> find(CommandSourceStack source) {
            List<ServerPlayer> all = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
            List<ServerPlayer> out = new ArrayList<>();
            switch (text) {
                case "@s" -> { if (source.m_81373_() instanceof ServerPlayer p) out.add(p); }
                case "@a" -> out.addAll(all);
                case "@r" -> { if (!all.isEmpty()) out.add(all.get(new java.util.Random().nextInt(all.size()))); }
                case "@p" -> {
                    Vec3 at = source.m_81371_();
                    all.stream().min(Comparator.comparingDouble(p -> p.m_20238_(at))).ifPresent(out::add);
                }
                default -> {
                    ServerPlayer p = source.m_81377_().m_6846_().m_11255_(text);
                    if (p != null) out.add(p);
                }
            }
            return out;
        }
    }
}
