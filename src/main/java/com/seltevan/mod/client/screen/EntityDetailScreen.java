/*
 * Shows one bestiary entry: a live model of the chosen entity that turns toward the mouse, plus
 * fixed lore and ability text, with a button back to the screen that opened it. `entityIndex`
 * selects from parallel tables (`NAMES`, `LORE`, `ABILITIES`, `ENTITY_ACCENT`) and from the switch
 * in `createEntity`, so all of these must keep one order. `m_7856_` centres the panel, records the
 * back button's bounds and builds the model entity once. Rendering and clicking both read those
 * stored bounds.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.entity.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Detail page for a single bestiary entity: 3D model, lore and abilities. */
public class EntityDetailScreen extends Screen {

    /* ── Dimensions ───────────────────────────────────────────── */
    private static final int W = 228;
    /**
     * Panel size. It is centred on screen in `m_7856_`.
     */
    private static final int H = 222;

    /* ── Palette ──────────────────────────────────────────────── */
    private static final int C_BG_TOP     = VintageUi.glass(0x14120E, 0xBF);
    /**
     * Translucent fills built from an RGB colour and an alpha byte by `VintageUi.glass`.
     */
    private static final int C_BG_BOT     = VintageUi.glass(0x1B1813, 0xBF);
    private static final int C_BORDER_HI  = 0xFFE2B93E;
    private static final int C_BORDER_LO  = 0xFF6E5E2C;
    private static final int C_SEP        = 0xFF5A4E28;
    private static final int C_ENTITY_BG  = VintageUi.glass(0x1A160E, 0xCC);

    private static final int ACCENT = 0xE2B93E; // gold
    /**
     * Per-entry accent colours, in the same order as `NAMES`.
     */
    private static final int[] ENTITY_ACCENT = {
        0x94D7E0, 0xE2B93E, 0xF0A860, 0x74B4E8, 0xE2B93E, 0x46C98E,
    };

    /**
     * Out-of-range indices fall back to gold rather than failing.
     */
    private int accent() {
        return entityIndex >= 0 && entityIndex < ENTITY_ACCENT.length
            ? ENTITY_ACCENT[entityIndex] : 0xE2B93E;
    }

    /* ── Data ─────────────────────────────────────────────────── */
    private static final String[] NAMES = {
        "Vertin", "Carbunclew", "Sonetto", "Matilda", "Masked Follower", "Druvis"
    };

    /**
     * Four lines per entry, each starting with a formatting code for its colour. Lines are drawn 9
     * pixels apart, so longer entries push the Abilities block down.
     */
    private static final String[][] LORE = {
        {
            "\u00a77A wandering Arcanist who has",
            "\u00a77traversed many timelines. Speaks",
            "\u00a77little; observes everything.",
            "\u00a78Found: neutral, near Arcanist sites.",
        },
        {
            "\u00a77A critter born from storm energy.",
            "\u00a77Tame with Critters Dust. Once tamed,",
            "\u00a77it will defend its owner fiercely.",
            "\u00a78Found: overworld, daylight hours.",
        },
        {
            "\u00a77Keeper of the Arcanist record. She",
            "\u00a77reads your resonance and remembers",
            "\u00a77every soul restored at the wheel.",
            "\u00a78Found: the island, summoned by the Hourglass.",
        },
        {
            "\u00a77Colour-warden of the Arcanist order.",
            "\u00a77She reads the prism in your aura and",
            "\u00a77nudges fate toward the rarer shades.",
            "\u00a78Found: the island, summoned by the Hourglass.",
        },
        {
            "\u00a77A masked cultist crowned with the",
            "\u00a77Dragon Head, wielding stolen Arcanist",
            "\u00a77spells. Hostile to all — players and NPCs.",
            "\u00a78Found: hostile, roaming the timelines.",
        },
        {
            "\u00a77A quiet keeper of growing things who",
            "\u00a77tends the garden of the self. Sow a key in",
            "\u00a77her plot and a Euphoria grows from it.",
            "\u00a78Found: the island, calm among the green.",
        },
    };

    /**
     * Two or three lines per entry, drawn after the lore and its separator.
     */
    private static final String[][] ABILITIES = {
        {
            "\u00a7e\u25c6 \u00a77Trade: offers rare Arcanist items",
            "\u00a7e\u25c6 \u00a77Follows Arcanist ID holders",
        },
        {
            "\u00a7e\u25c6 \u00a77Tameable with Critters Dust",
            "\u00a7e\u25c6 \u00a77Attacks nearby monsters when tamed",
            "\u00a7e\u25c6 \u00a77Senses The Storm (warns owner)",
        },
        {
            "\u00a7e\u25c6 \u00a77Opens your Arcanist profile",
            "\u00a7e\u25c6 \u00a77Arcanist Shard \u2192 +50 Arcanist EXP",
            "\u00a7e\u25c6 \u00a77Only one may exist in the island",
        },
        {
            "\u00a7e\u25c6 \u00a77Color Codex \u2192 re-roll aura color (1 Aura of Arcanum)",
            "\u00a7e\u25c6 \u00a77On island: +5% special-color chance",
            "\u00a7e\u25c6 \u00a77On island: aura grants +4 HP, +50 mana",
        },
        {
            "\u00a7e\u25c6 \u00a77Casts Iron's Spellbooks magic",
            "\u00a7e\u25c6 \u00a77Summons 2-3 Silverfish (rare)",
            "\u00a7e\u25c6 \u00a77Drops a spell scroll (5% on death)",
        },
        {
            "\u00a7e\u25c6 \u00a77Island passive: +15 Max Mana",
            "\u00a7e\u25c6 \u00a77Island passive: -10s aura cooldown",
            "\u00a7e\u25c6 \u00a77Workshop: roll & rank up artifacts",
        },
    };

    private final int entityIndex;
    private final Screen parentScreen;
    /**
     * Built once per `m_7856_` call and reused every frame. It stays null when there is no client
     * level or creation fails.
     */
    private LivingEntity cachedEntity;

    private int panelX;
    private int panelY;

    // Button bounds
    private int[] btnBackBounds = new int[4];

    public EntityDetailScreen(int entityIndex, Screen parentScreen) {
        super(Component.m_237119_());
        this.entityIndex = entityIndex;
        this.parentScreen = parentScreen;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel. For example, a 480-wide screen gives (480 - 228) / 2 = 126.
        panelX = (this.f_96543_ - W) / 2;
        panelY = (this.f_96544_ - H) / 2;
        // Places the back button just under the title bar, 70 by 12, at the panel's left inset.
        btnBackBounds = new int[]{panelX + 4, panelY + 29, 70, 12};

        // Create the 3D entity for display
        if (f_96541_.f_91073_ != null) {
            cachedEntity = createEntity(entityIndex);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        this.m_280273_(g);

        int x = panelX;
        int y = panelY;
        int acc = accent();

        /* ── Panel chrome ──────────────────────────────────────── */
        ReUi.window(g, x, y, W, H, acc, C_BG_TOP, C_BG_BOT);

        /* ── Title bar ─────────────────────────────────────────── */
        ReUi.titleBarCentered(g, this.f_96547_, x, y, W, "§e§lBestiary", NAMES[entityIndex], acc, C_BG_TOP);

        /* ── Back button ────────────────────────────────────────── */
        boolean backHov = mx >= btnBackBounds[0] && mx < btnBackBounds[0]+btnBackBounds[2]
                       && my >= btnBackBounds[1] && my < btnBackBounds[1]+btnBackBounds[3];
        g.m_280509_(btnBackBounds[0], btnBackBounds[1],
               btnBackBounds[0]+btnBackBounds[2], btnBackBounds[1]+btnBackBounds[3],
               backHov ? 0xFF3A3016 : VintageUi.glass(0x1A160E, 0xCC));
        // Centred on the button's midpoint, 2 pixels below its top.
        g.m_280137_(this.f_96547_, "§8← Bestiary", btnBackBounds[0]+btnBackBounds[2]/2,
            btnBackBounds[1]+2, 0xFFFFFF);

        /* ── 3D Entity panel ────────────────────────────────────── */
        int modelBoxX = x + 4;
        int modelBoxY = y + 46;
        int modelBoxW = 80;
        int modelBoxH = 90;

        // Fill first, then light top and left edges and dark bottom and right edges, so the box
        // looks inset.
        g.m_280509_(modelBoxX, modelBoxY, modelBoxX+modelBoxW, modelBoxY+modelBoxH, C_ENTITY_BG);
        g.m_280509_(modelBoxX, modelBoxY, modelBoxX+modelBoxW, modelBoxY+1, C_BORDER_HI);
        g.m_280509_(modelBoxX, modelBoxY, modelBoxX+1, modelBoxY+modelBoxH, C_BORDER_HI);
        g.m_280509_(modelBoxX, modelBoxY+modelBoxH-1, modelBoxX+modelBoxW, modelBoxY+modelBoxH, C_BORDER_LO);
        g.m_280509_(modelBoxX+modelBoxW-1, modelBoxY, modelBoxX+modelBoxW, modelBoxY+modelBoxH, C_BORDER_LO);

        if (cachedEntity != null) {
            try {
                // Feet sit 10 pixels above the box bottom at scale 28. The look angles are the box
                // centre minus the mouse position, so with the cursor at the centre the model
                // faces straight ahead.
                InventoryScreen.m_274545_(
                    g,
                    modelBoxX + modelBoxW / 2,
                    modelBoxY + modelBoxH - 10,
                    28,
                    (float)(modelBoxX + modelBoxW / 2) - mx,
                    (float)(modelBoxY + modelBoxH / 2) - my,
                    cachedEntity
                );
            } catch (Throwable ignored) {}
        }

        /* ── Lore panel (right side) ────────────────────────────── */
        int loreX = x + 90;
        int loreY = y + 46;

        g.m_280056_(this.f_96547_, "§8── §7Lore §8──", loreX, loreY, 0xFFFFFF, false);
        loreY += 11;
        // Guards against indices past the table. The entry then shows only its headings.
        if (entityIndex < LORE.length) {
            for (String line : LORE[entityIndex]) {
                g.m_280056_(this.f_96547_, line, loreX, loreY, 0xFFFFFF, false);
                loreY += 9;
            }
        }

        // 4 pixels of space, a 1-pixel separator, then 4 more before the Abilities heading.
        loreY += 4;
        g.m_280509_(loreX, loreY, x+W-4, loreY+1, C_SEP);
        loreY += 4;

        g.m_280056_(this.f_96547_, "§8── §7Abilities §8──", loreX, loreY, 0xFFFFFF, false);
        loreY += 11;
        if (entityIndex < ABILITIES.length) {
            for (String line : ABILITIES[entityIndex]) {
                g.m_280056_(this.f_96547_, line, loreX, loreY, 0xFFFFFF, false);
                loreY += 9;
            }
        }

        /* ── Bottom info strip ──────────────────────────────────── */
        int extraY = modelBoxY + modelBoxH + 6;
        g.m_280509_(x+4, extraY, x+W-4, extraY+1, C_SEP);
        extraY += 4;
        // Shown 1-based. For example, index 2 reads "#3/6".
        g.m_280137_(this.f_96547_,
            "§8Bestiary Entry §7#" + (entityIndex+1) + "§8/" + NAMES.length,
            x + W/2, extraY, 0xFFFFFF);

        // Called last so any widgets draw over the panel.
        super.m_88315_(g, mx, my, partial);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0 && inBounds(btnBackBounds, mx, my)) {
            // Returns to the screen that opened this page instead of closing to the game.
            ReUi.playClick(); f_96541_.m_91152_(parentScreen); return true;
        }
        return super.m_6375_(mx, my, button);
    }

    private boolean inBounds(int[] b, double mx, double my) {
        return mx >= b[0] && mx < b[0]+b[2] && my >= b[1] && my < b[1]+b[3];
    }

    /**
     * Maps an index to the matching entity type and creates it in the client level. It returns
     * null when there is no level, the index is unknown, or creation throws, and callers skip the
     * model in those cases.
     */
    private static LivingEntity createEntity(int idx) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        try {
            return switch (idx) {
                case 0 -> ModEntities.VERTIN.get().m_20615_(mc.f_91073_);
                case 1 -> ModEntities.CARBUNCLEW.get().m_20615_(mc.f_91073_);
                case 2 -> ModEntities.SONETTO.get().m_20615_(mc.f_91073_);
                case 3 -> ModEntities.MATILDA.get().m_20615_(mc.f_91073_);
                case 4 -> ModEntities.MASKED_FOLLOWER_AMAZON.get().m_20615_(mc.f_91073_);
                case 5 -> ModEntities.DRUVIS.get().m_20615_(mc.f_91073_);
                default -> null;
            };
        } catch (Throwable t) {
            return null;
        }
    }
}
