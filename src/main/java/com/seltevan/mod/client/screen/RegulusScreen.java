/*
 * Draws and drives a two-view container screen for the Regulus NPC: a radio studio for rolling and
 * upgrading the Apple buddy, and a grid disc shop. Button presses become menu button ids (0 spin,
 * 1 upgrade, 2 on air, 100 plus the grid index for a disc), and purely local clicks only play a
 * sound. Menu state (ownership, level, costs, summon) is read fresh every frame. A per-tick
 * counter drives all animation through start stamps, and the tick method compares ownership and
 * level with the previous tick to fire reveal and level-up effects. The shop flag decides which
 * view the draw, tooltip and click methods handle.
 */
package com.seltevan.mod.client.screen;

import com.seltevan.mod.buddy.BuddyType;
import com.seltevan.mod.buddy.BuddyUpgrade;
import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.client.sound.Sfx;
import com.seltevan.mod.client.ui.NpcOrnament;
import com.seltevan.mod.client.ui.NpcPanel;
import com.seltevan.mod.client.ui.ReUi;
import com.seltevan.mod.client.ui.VintageUi;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.RegulusMenu;
import com.seltevan.mod.money.DiscShopCatalog;
import com.seltevan.mod.money.Sharpodonty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Regulus's pirate radio screen: rolls and upgrades the Apple buddy and
 * switches over to the disc shop.
 */
public class RegulusScreen extends AbstractContainerScreen<RegulusMenu> {
	private static final NpcPanel PANEL = NpcPanel.of("regulus");
	private static final NpcOrnament ORN = NpcOrnament.of("regulus");

	private static final int W = 216, H = 226;
	private static final int ACCENT = 0xFFA83250, TARNISH = VintageUi.dim(ACCENT, 0.52f);
	private static final int RED = 0xFFD85A50, GREEN = 0xFF9CBF8B;

	// the round dial
	private static final int VX = 14, VY = 64, VR = 23, VCX = 37, VCY = 87;

	private static final String[] MAT_NAMES = {"Tooth", "Crystal", "Terror", "Silver"};

	private static final int SHOP_COLS = 6, SHOP_ROWS = 5, SHOP_X = 8, SHOP_Y = 44, CELL_W = 33, CELL_H = 28;

	/** whether the disc shop view is showing */
	private boolean shop;

	private float ticks;
	/**
	 * Start stamps sit far in the past, so every "ticks minus stamp" check is large when the
	 * screen opens; at ticks 0 the note phase is (0 + 1000) / 25 = 40, outside 0..1, so no
	 * animation plays until a real event sets a stamp.
	 */
	private float rollStart = -1000, summonStart = -1000, noteStart = -1000;
	/** hides the roll result until the dial has spun for a moment */
	private boolean concealed;
	private boolean prevOwned;
	private int prevLvl;

	public RegulusScreen(RegulusMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
		f_97726_ = W;
		f_97727_ = H;
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		Sfx.openNpc("regulus");
		f_97728_ = -999;
		f_97731_ = -999;
		// Snapshot ownership and level now so the first tick compares against current values and
		// does not mistake an already upgraded buddy for a fresh level-up.
		prevOwned = f_97732_.appleOwned();
		prevLvl = f_97732_.appleLevel();
		/* the disc shop needs the soundtrack installed */
		shop = f_97732_.opensInShop() && RegulusMenu.soundtrackLoaded();
	}

	@Override
	public void m_181908_() {
		super.m_181908_();
		// ticks counts calls of this method and is the clock for every animation stamp on this
		// screen.
		ticks++;
		boolean owned = f_97732_.appleOwned();
		int lvl = f_97732_.appleLevel();
		// Reveal needs both the hidden state and ownership reported by the menu, and at least 15
		// ticks since the spin, so the dial always scans briefly even if the result arrives at
		// once.
		if (concealed && owned && ticks - rollStart >= 15) {
			// reveal the rolled buddy
			concealed = false;
			noteStart = ticks;
			f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_144243_, 1.4f));
		}
		if (concealed && !owned && ticks - rollStart > 40) concealed = false; // the roll gave nothing, stop scanning

		// Requiring prevOwned means a first roll, which changes ownership, never counts as a
		// level-up; pitch rises with level, e.g. level 4 gives 0.7 + 4 × 0.05 = 0.9.
		if (owned && prevOwned && lvl > prevLvl) {
			noteStart = ticks;
			f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
				SoundEvents.f_12213_.m_203334_(), 0.7f + lvl * 0.05f));
		}
		prevOwned = owned;
		prevLvl = lvl;
	}

	// button rectangles
	private int[] rollRect() { return new int[]{f_97735_ + 8, f_97736_ + 176, 200, 18}; }
	/**
	 * Shares its position with the roll button; only one of them is drawn and clickable, chosen by
	 * whether the buddy is owned.
	 */
	private int[] upgradeRect() { return new int[]{f_97735_ + 8, f_97736_ + 176, 98, 18}; }
	private int[] selectRect() { return new int[]{f_97735_ + 112, f_97736_ + 176, 96, 18}; }
	/** the disc shop button. */
	private int[] shopRect() { return new int[]{f_97735_ + 8, f_97736_ + 199, 96, 14}; }
	/** the shop's way back to the studio. */
	private int[] backRect() { return new int[]{f_97735_ + 8, f_97736_ + 199, 70, 14}; }

	/** grid cell for shop disc <i>i</i> in the 6x5 grid. */
	private int[] cellRect(int i) {
		// Row-major layout; for example i = 7 gives column 1, row 1, so the cell starts at left +
		// 8 + 33 and top + 44 + 28.
		int c = i % SHOP_COLS, r = i / SHOP_COLS;
		return new int[]{f_97735_ + SHOP_X + c * CELL_W, f_97736_ + SHOP_Y + r * CELL_H, CELL_W, CELL_H};
	}

	private static Item mat(int i) {
		// Index 0 to 3 lines up with MAT_NAMES and the menu's costOf index; any other index also
		// falls to the silver ingot.
		return switch (i) {
			case 0 -> ModItems.TREMBLING_TOOTH.get();
			case 1 -> ModItems.MAGNESIA_CRYSTAL.get();
			case 2 -> ModItems.LIQUEFIED_TERROR.get();
			default -> ModItems.ROUGH_SILVER_INGOT.get();
		};
	}

	private boolean canAffordUpgrade() {
		for (int i = 0; i < 4; i++) {
			// A zero cost is skipped, so a material the next level doesn't need never blocks the
			// upgrade; true only when every required count is held.
			if (f_97732_.costOf(i) > 0
				&& f_96541_.f_91074_.m_150109_().m_18947_(mat(i)) < f_97732_.costOf(i)) return false;
		}
		return true;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
		m_280273_(g);
		super.m_88315_(g, mouseX, mouseY, pt);
		m_280072_(g, mouseX, mouseY);
		// The shop tooltip is drawn last so it sits above the grid and the inherited tooltip.
		if (shop) shopTooltip(g, mouseX, mouseY);
	}

	@Override
	protected void m_7286_(GuiGraphics g, float pt, int mouseX, int mouseY) {
		int x = f_97735_, y = f_97736_;
		float t = ticks + pt;
		// owned hides the buddy while the roll is still concealed, even after the menu already
		// reports ownership.
		boolean owned = f_97732_.appleOwned() && !concealed;
		int lvl = f_97732_.appleLevel();
		boolean max = lvl >= 10;
		/* the dial scans while the roll result is hidden or right after a spin */
		boolean scanning = concealed || (!f_97732_.appleOwned() && ticks - rollStart < 15);

		PANEL.window(g, x, y, W, H);
		ORN.corners(g, x, y, W, H);

		// header
		g.m_280509_(x + 3, y + 3, x + W - 3, y + 24, VintageUi.HDR);
		VintageUi.frame(g, x + 5, y + 4, x + 23, y + 22, TARNISH);
		// Two 8×8 regions of the 64×64 texture are scaled to 16×16 and drawn over each other at
		// the same spot.
		g.m_280411_(ArcanistInfoScreen.REGULUS_TEX, x + 6, y + 5, 16, 16, 8, 8, 8, 8, 64, 64);
		g.m_280411_(ArcanistInfoScreen.REGULUS_TEX, x + 6, y + 5, 16, 16, 40, 8, 8, 8, 64, 64);
		g.m_280056_(f_96547_, "\u00A7lREGULUS", x + 29, y + 5, ACCENT, false);
		g.m_280509_(x + 29, y + 14, x + 29 + f_96547_.m_92895_("REGULUS"), y + 15, TARNISH);
		g.m_280056_(f_96547_, "Pirate Radio \u266A", x + 29, y + 16, 0xFF9C8E71, false);
		boolean summoned = f_97732_.appleSummoned();
		boolean onAir = summoned || (t - summonStart < 60);
		// For 60 ticks after a summon the alpha pulses between 96 and 255 on a sine; afterwards it
		// holds at 224 while summoned and 48 otherwise.
		int blink = (t - summonStart < 60)
			? (int) (96 + (Mth.m_14031_(t * 0.6f) + 1) / 2 * 159) : (summoned ? 224 : 48);
		String air = "\u25CF ON AIR";
		g.m_280056_(f_96547_, air, x + W - 8 - f_96547_.m_92895_(air), y + 5, VintageUi.withAlpha(RED, blink), false);
		String heart = "\u2665" + AffinityClientData.regulus;
		g.m_280056_(f_96547_, heart, x + W - 8 - f_96547_.m_92895_(heart), y + 16, ACCENT, false);

		// The shop view shares the header above and replaces everything below it.
		if (shop) { drawShop(g, x, y, t, mouseX, mouseY); return; }

		// ===== frequency dial with its sweeping needle =====
		g.m_280509_(x + 8, y + 28, x + W - 8, y + 48, VintageUi.INSET);
		VintageUi.frame(g, x + 8, y + 28, x + W - 8, y + 48, TARNISH);
		// Eleven ticks spaced 19 px apart; major ticks at f = 0, 5 and 10 are labelled 88, 98 and
		// 108.
		for (int f = 0; f <= 10; f++) {
			int fx = x + VX + f * 19;
			g.m_280509_(fx, y + 31, fx + 1, y + 31 + (f % 5 == 0 ? 6 : 3), f % 5 == 0 ? ACCENT : TARNISH);
			if (f % 5 == 0) { // label every major tick
				String lbl = String.valueOf(88 + f * 2);
				int lx = f == 10 ? fx - f_96547_.m_92895_(lbl) : fx - 5;
				g.m_280056_(f_96547_, lbl, lx, y + 39, 0xFF9C8E71, false);
			}
		}
		int needleX;
		if (f_97732_.appleOwned() && !concealed) {
			// Locked 37 px right of the first tick: at 19 px per 2 units that is 88 + 37 × 2 / 19
			// ≈ 91.9, matching the station text.
			needleX = x + VX + 37;
		} else if (scanning) {
			// Centred on the 98 tick; sine times cosine stays within ±1, so the jitter never
			// leaves ±92 px and the needle stays on the 190 px scale.
			needleX = x + VX + 95 + (int) (Mth.m_14031_(t * 3.7f) * Mth.m_14089_(t * 1.3f) * 92);
		} else {
			needleX = x + VX + 95 + (int) (Mth.m_14031_(t * 0.05f) * 70);
		}
		g.m_280509_(needleX, y + 30, needleX + 2, y + 46, RED);
		String station = (f_97732_.appleOwned() && !concealed)
			? "\u26A1 91.9 MR. APPLE FM \u2014 signal locked"
			: (scanning ? "scanning\u2026" : "\u2014 dead air \u2014");
		int stCol = (f_97732_.appleOwned() && !concealed) ? VintageUi.lift(ACCENT) : (scanning ? ACCENT : 0xFF9C8E71);
		g.m_280137_(f_96547_, station, x + 108, y + 52, stCol);

		// ===== speaker cone with the buddy in the middle =====
		ring(g, VCX + x, VCY + y, VR, TARNISH, 28);
		ring(g, VCX + x, VCY + y, VR - 1, 0xFF080A0E, 28);
		for (int r = VR - 4; r > 14; r -= 4) ring(g, VCX + x, VCY + y, r, VintageUi.dim(ACCENT, 0.3f), 20);
		if (owned) { // two pips orbit the rim, faster with each level
			// The angle advances t × spd × π, so a full orbit takes 2 / spd ticks: about 33 at
			// level 0 and about 9.5 at level 10; the second pip is offset by π to stay opposite.
			float spd = 0.06f + lvl * 0.015f;
			for (int k = 0; k < 2; k++) {
				float a = t * spd * 3.1415927f + k * 3.1415927f;
				int hx = VCX + x + Math.round(Mth.m_14089_(a) * (VR - 6));
				int hy = VCY + y + Math.round(Mth.m_14031_(a) * (VR - 6));
				g.m_280509_(hx, hy, hx + 2, hy + 2, VintageUi.withAlpha(ACCENT, 144));
			}
		}
		// buddy icon, or a question mark while none is shown
		g.m_280509_(VCX + x - 13, VCY + y - 13, VCX + x + 13, VCY + y + 13, VintageUi.CARD);
		VintageUi.frame(g, VCX + x - 13, VCY + y - 13, VCX + x + 13, VCY + y + 13, TARNISH);
		if (owned) {
			g.m_280411_(ArcanistInfoScreen.APPLE_ICON, VCX + x - 10, VCY + y - 10, 20, 20, 0, 0, 500, 500, 500, 500);
		} else {
			g.m_280137_(f_96547_, "?", VCX + x, VCY + y - 4, 0xFF9C8E71);
		}

		// tonearm, swung in when a buddy is shown
		float armA = (float) Math.toRadians(owned ? 35 : -25);
		int pvX = x + VX + 46 + 4, pvY = y + VY - 2;
		for (int s = 0; s < 20; s++) {
			// Twenty pixels stepped out from the pivot; a positive angle leans the arm left toward
			// the cone, a negative one swings it away.
			int ax = pvX - Math.round(Mth.m_14031_(armA) * s), ay = pvY + Math.round(Mth.m_14089_(armA) * s);
			g.m_280509_(ax, ay, ax + 1, ay + 1, ACCENT);
		}
		g.m_280509_(pvX - 1, pvY - 1, pvX + 2, pvY + 2, ACCENT);

		g.m_280056_(f_96547_, "Buddy:", x + 78, y + 62, 0xFF9C8E71, false);
		g.m_280056_(f_96547_, owned ? "\u00A7l" + BuddyType.APPLE.display : "\u2014 static \u2014",
			x + 78, y + 72, owned ? ACCENT : 0xFF9C8E71, false);

		// gain knob showing the upgrade level
		g.m_280056_(f_96547_, "GAIN", x + 78, y + 88, 0xFF9C8E71, false);
		drawKnob(g, x + 116, y + 92, lvl, max);
		if (owned) {
			float mult = BuddyUpgrade.statMultiplier(lvl);
			String lt = "LV " + lvl + " - x" + String.format("%.1f", mult);
			g.m_280056_(f_96547_, lt, x + 132, y + 88, max ? ACCENT : 0xFFEADFC8, false);
			// Asks for the next level's unlock, clamped to 10 so a level-9 buddy looks at level 10
			// rather than 11.
			String scroll = BuddyType.APPLE.scrollUnlockedAt(Math.min(lvl + 1, 10));
			String next = max ? "\u2605 Encore \u2014 fully amped!"
				: (scroll != null ? "next: " + scroll : "keep cranking\u2026");
			ReUi.textClamped(g, f_96547_, next, x + 78, y + 104, 128, max ? ACCENT : 0xFF9C8E71);
		} else {
			// each spin costs a Key of Thought
			int keys = f_96541_.f_91074_.m_150109_().m_18947_(ModItems.KEY_OF_THOUGHT.get());
			g.m_280056_(f_96547_, keys > 0 ? "1 Key = 1 spin" : "needs a Key of Thought",
				x + 78, y + 104, keys > 0 ? 0xFFEADFC8 : RED, false);
			g.m_280056_(f_96547_, "you have: " + keys, x + 78, y + 114, 0xFF9C8E71, false);
		}

		// ===== upgrade materials =====
		g.m_280056_(f_96547_, "SIGNAL FUEL", x + 8, y + 122, 0xFF9C8E71, false);
		if (owned && !max) {
			for (int i = 0; i < 4; i++) {
				int mx = x + 10 + i * 51;
				int need = f_97732_.costOf(i);
				int have = f_96541_.f_91074_.m_150109_().m_18947_(mat(i));
				// A zero requirement always counts as met and shows a dash instead of have/need.
				boolean ok = need == 0 || have >= need;
				PANEL.slot(g, mx, y + 130, 18);
				g.m_280480_(new ItemStack(mat(i)), mx + 1, y + 131);
				if (!ok) ORN.badgeWarn(g, mx + 18 - ORN.badgeSize(), y + 130);
				g.m_280056_(f_96547_, MAT_NAMES[i], mx + 21, y + 133, 0xFF9C8E71, false);
				int sx = mx, sy = y + 150, sw = 44;
				g.m_280509_(sx, sy, sx + sw, sy + 10, VintageUi.INSET);
				VintageUi.frame(g, sx, sy, sx + sw, sy + 10, TARNISH);
				// Bar width scales have/need to 40 px and caps there; e.g. 3 of 8 gives
				// round(15.0) = 15 px, and any surplus still fills only 40.
				int fill = need <= 0 ? 40 : Math.min(40, Math.round(40f * have / need));
				if (fill > 0) g.m_280509_(sx + 2, sy + 2, sx + 2 + fill, sy + 8, ok ? GREEN : RED);
				g.m_280056_(f_96547_, need == 0 ? "\u2014" : have + "/" + need, sx + 21, y + 152,
					ok ? GREEN : RED, false);
			}
		} else if (owned) {
			g.m_280137_(f_96547_, "\u2605 MAXED \u2014 the encore never ends \u2605", x + 108, y + 144, ACCENT);
		} else {
			g.m_280137_(f_96547_, "roll a buddy to power the station", x + 108, y + 144, 0xFF9C8E71);
		}

		// ===== action buttons =====
		if (!f_97732_.appleOwned()) {
			int keys = f_96541_.f_91074_.m_150109_().m_18947_(ModItems.KEY_OF_THOUGHT.get());
			button(g, rollRect(), mouseX, mouseY, "\u00A7l\u27F3 Spin the Dial", keys > 0);
		} else {
			button(g, upgradeRect(), mouseX, mouseY, max ? "\u2605 Maxed" : "\u00A7l\u2B06 Crank It", !max && canAffordUpgrade());
			button(g, selectRect(), mouseX, mouseY, summoned ? "\u00A7l\u27F3 Encore" : "\u00A7l\u23F5 On Air", true);
		}
		button(g, shopRect(), mouseX, mouseY, "\u00A7l\u266B Disc Shop", RegulusMenu.soundtrackLoaded());

		// level meters along the bottom, taller while on air
		for (int i = 7; i < 14; i++) {
			float amp = onAir ? 12 : 4;
			int h = 3 + (int) (Math.abs(Mth.m_14031_(t * 0.15f + i * 0.9f)) * amp);
			int bx = x + 10 + i * 14;
			g.m_280509_(bx, y + H - 8 - h, bx + 8, y + H - 8, onAir ? ACCENT : TARNISH);
		}

		// notes rising from the cone after a reveal, level-up or summon
		float nt = (t - noteStart) / 25f;
		if (nt >= 0 && nt <= 1) {
			int[] ox = {-10, -2, 8, 14, 2};
			for (int i = 0; i < 5; i++) {
				int nx = VCX + x + ox[i], ny = (int) (y + VY - 2 - nt * 16) + (i % 2) * 4;
				g.m_280056_(f_96547_, i % 2 == 0 ? "\u266A" : "\u266B", nx, ny,
					VintageUi.withAlpha(ACCENT, (int) ((1 - nt) * 255)), false);
			}
		}
	}

	/**
	 * Disc shop: a 6x5 grid of discs with their prices underneath; a price
	 * turns red when the balance can't cover it.
	 */
	private void drawShop(GuiGraphics g, int x, int y, float t, int mouseX, int mouseY) {
		g.m_280509_(x + 8, y + 28, x + W - 8, y + 42, VintageUi.INSET);
		VintageUi.frame(g, x + 8, y + 28, x + W - 8, y + 42, TARNISH);
		g.m_280056_(f_96547_, "\u00A7l\u266B DISC SHOP", x + 12, y + 31, ACCENT, false);
		String coin = String.format(Locale.ROOT, "%,d", Sharpodonty.get(f_96541_.f_91074_));
		g.m_280056_(f_96547_, coin, x + W - 12 - f_96547_.m_92895_(coin), y + 31, 0xFFC9A227, false);

		int balance = Sharpodonty.get(f_96541_.f_91074_);
		// Capped at 30 so no disc is placed outside the 6×5 grid, whatever the catalog holds.
		int n = Math.min(DiscShopCatalog.count(), SHOP_COLS * SHOP_ROWS);
		for (int i = 0; i < n; i++) {
			int[] r = cellRect(i);
			Item disc = RegulusMenu.discItem(i);
			boolean hov = inside(r, mouseX, mouseY);
			// the disc slot is centered horizontally in its cell
			int sx = r[0] + 7;
			PANEL.slot(g, sx, r[1], 18);
			if (hov && disc != null) g.m_280509_(sx + 1, r[1] + 1, sx + 17, r[1] + 17,
				VintageUi.withAlpha(ACCENT, 64));
			if (disc != null) g.m_280480_(new ItemStack(disc), sx + 1, r[1] + 1);
			else g.m_280137_(f_96547_, "?", sx + 9, r[1] + 5, 0xFF9C8E71);
			int price = DiscShopCatalog.PRICES[i];
			String ps = String.format(Locale.ROOT, "%,d", price);
			// A price turns red only for a disc that is present and costs more than the balance;
			// missing discs stay grey.
			int pc = disc == null ? 0xFF9C8E71 : (balance >= price ? 0xFFC9A227 : RED);
			// Centres the price under its cell: left edge plus half of the cell width minus the
			// text width.
			g.m_280056_(f_96547_, ps, r[0] + (r[2] - f_96547_.m_92895_(ps)) / 2, r[1] + 19, pc, false);
		}

		button(g, backRect(), mouseX, mouseY, "\u00A7l< Studio", true);
		String hint = "click a disc to buy";
		g.m_280056_(f_96547_, hint, x + W - 8 - f_96547_.m_92895_(hint), y + H - 24, 0xFF9C8E71, false);

		// idle meters along the bottom
		for (int i = 0; i < 14; i++) {
			int h = 2 + (int) (Math.abs(Mth.m_14031_(t * 0.15f + i * 0.9f)) * 3);
			int bx = x + 10 + i * 14;
			g.m_280509_(bx, y + H - 8 - h, bx + 8, y + H - 8, TARNISH);
		}
	}

	private void shopTooltip(GuiGraphics g, int mouseX, int mouseY) {
		int n = Math.min(DiscShopCatalog.count(), SHOP_COLS * SHOP_ROWS);
		for (int i = 0; i < n; i++) {
			// Only the first hovered cell gets a tooltip, then the method returns.
			if (!inside(cellRect(i), mouseX, mouseY)) continue;
			Item disc = RegulusMenu.discItem(i);
			List<Component> lines = new ArrayList<>();
			if (disc != null) {
				// item tooltip, then the price
				lines.addAll(m_280152_(f_96541_, new ItemStack(disc)));
				lines.add(Component.m_237113_("\u00A76" + String.format(
					Locale.ROOT, "%,d",
					DiscShopCatalog.PRICES[i]) + " \u00A77Sharpodonty"));
			} else {
				lines.add(Component.m_237113_("\u00A77Reverse Eon - " + DiscShopCatalog.TITLES[i]));
				lines.add(Component.m_237113_("\u00A78Not in your copy of the soundtrack"));
			}
			g.m_280666_(f_96547_, lines, mouseX, mouseY);
			return;
		}
	}

	/** knob sweeping 270 degrees over the ten levels. */
	private void drawKnob(GuiGraphics g, int cx, int cy, int lvl, boolean max) {
		ring(g, cx, cy, 7, max ? ACCENT : TARNISH, 16);
		// Maps level 0 to 10 onto −135° to +135°; level 5 points straight up, since dy subtracts 4
		// × cos 0.
		float frac = lvl / 10f;
		float a = (float) Math.toRadians(-135 + frac * 270);
		int dx = cx + Math.round(Mth.m_14031_(a) * 4), dy = cy - Math.round(Mth.m_14089_(a) * 4);
		g.m_280509_(dx, dy, dx + 2, dy + 2, max ? VintageUi.lift(ACCENT) : ACCENT);
		g.m_280509_(cx, cy, cx + 1, cy + 1, 0xFF9C8E71);
	}

	/** single-pixel dots spaced around a circle */
	private static void ring(GuiGraphics g, int cx, int cy, int r, int color, int seg) {
		for (int i = 0; i < seg; i++) {
			// seg dots evenly spaced around a full turn, with angle 0 on the right.
			float a = (float) (Math.PI * 2 * i / seg);
			int px = cx + Math.round(Mth.m_14089_(a) * r), py = cy + Math.round(Mth.m_14031_(a) * r);
			g.m_280509_(px, py, px + 1, py + 1, color);
		}
	}

	private void button(GuiGraphics g, int[] r, int mouseX, int mouseY, String label, boolean enabled) {
		// A disabled button never shows hover, whatever the cursor position.
		boolean hov = enabled && inside(r, mouseX, mouseY);
		PANEL.button(g, f_96547_, r[0], r[1], r[2], r[3], Component.m_237113_(label).getString(), hov, enabled);
	}

	@Override
	protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		int mx = (int) mouseX, my = (int) mouseY;
		if (shop) {
			// In the shop only the back button and the grid respond; the studio buttons are not
			// tested.
			if (inside(backRect(), mx, my)) { shop = false; return uiClick(0.9f); }
			int n = Math.min(DiscShopCatalog.count(), SHOP_COLS * SHOP_ROWS);
			for (int i = 0; i < n; i++) {
				if (!inside(cellRect(i), mx, my)) continue;
				/* a disc missing from the soundtrack can't be bought */
				if (RegulusMenu.discItem(i) == null) return uiClick(0.6f);
				return click(100 + i);
			}
			return super.m_6375_(mouseX, mouseY, button);
		}
		if (inside(shopRect(), mx, my)) {
			// Without the soundtrack the shop stays closed; a sound plays and a message is shown,
			// and the click still counts as handled.
			if (!RegulusMenu.soundtrackLoaded()) {
				/* the disc shop needs the soundtrack */
				f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12507_, 1.0f));
				f_96541_.f_91074_.m_5661_(Component.m_237113_(
					"\u00A7cYou don't have Reverse Eon Soundtrack installed "
					+ "\u00A77- the Disc Shop needs it."), true);
				return true;
			}
			shop = true;
			return uiClick(1.2f);
		}

		if (!f_97732_.appleOwned()) {
			if (inside(rollRect(), mx, my)) {
				// Stamp and hide before sending, so the 15-tick reveal and 40-tick give-up timers
				// in the tick method count from this click.
				rollStart = ticks;
				concealed = true; /* hide the result while the dial spins */
				return click(0);
			}
		} else {
			if (inside(upgradeRect(), mx, my)) return click(1);
			if (inside(selectRect(), mx, my)) {
				// Starts the on-air blink window and the rising notes locally, alongside the id
				// sent to the menu.
				summonStart = ticks;
				noteStart = ticks;
				f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(
					SoundEvents.f_12213_.m_203334_(), 0.8f));
				return click(2);
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	/** plays the click sound without sending anything to the server */
	private boolean uiClick(float pitch) {
		f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, pitch));
		return true;
	}

	private boolean click(int id) {
		f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.1f));
		// Sends the menu's f_38840_ together with the button id through m_105208_.
		f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
		return true;
	}

	private static boolean inside(int[] r, int mx, int my) {
		// Half-open bounds: a rect at 8 with width 96 accepts x from 8 to 103, so touching rects
		// never both match.
		return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
	}
}
