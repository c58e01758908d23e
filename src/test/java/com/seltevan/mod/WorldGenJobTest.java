package com.seltevan.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** What the world's own logic gives the mod: hung murals need their wall, and chunks carry their structure starts. */
class WorldGenJobTest {

    @Test
    void theMythMuralFindsNoRoomOnALoneChest() {
        // The chest stands at 3 64 3. Its east face alone gives no room, so the mural stays in the
        // inventory and nothing is hung.
        Scene.play("/give Dev minecraft:chest", "/give Dev seltevan:myth_mural", "select 2", "useon 3 63 3",
                        "select 3", "useon 3 64 3 east", "inv", "entities")
                .has("useon 3 64 3 east", "Myth Mural: No room")
                .has("inv", "seltevan:myth_mural")
                .lacks("entities", "myth_mural");
    }

    @Test
    void theMythMuralHangsOnAWallWideAndHighEnough() {
        // the mural is 24 x 10 blocks: a wall of crafting tables on x 3, z 0..23, y 64..73, built column by column
        List<String> lines = new ArrayList<>(List.of("/give Dev seltevan:myth_mural", "select 3"));
        // There are 24 columns, z 0..23. Each gets exactly the 10 tables it uses: clicks on y
        // 63..72 place tables at 64..73.
        for (int z = 0; z < 24; z++) {
            lines.add("/give Dev minecraft:crafting_table 10");
            for (int y = 63; y < 73; y++) lines.add("useon 3 " + y + " " + z);
        }
        // The first click lands on the wall's top face. The second hangs the mural on its east
        // face.
        lines.addAll(List.of("select 2", "useon 3 73 11", "useon 3 64 11 east", "entities", "inv"));
        Scene s = Scene.play(lines.toArray(String[]::new))
                .has("entities", "seltevan:myth_mural at 4.0 69.0 12.0")
                .lacks("inv", "myth_mural");
        assertTrue(s.after("useon 3 73 11").contains("server: FAIL"), s.toString()); // the wall's top takes no mural
    }

    @Test
    void walkingUpToAnOutpostWakesItsGarrisonWithoutALocate() {
        // seed 0, spacing 32 and salt 2 put the outpost nearest the spawn at [64, ~, 192]
        Scene.play("/tp Dev 64 64 192", "tick 41", "entities")
                .has("entities", "seltevan:masked_follower_amazon", "seltevan:masked_follower_thrall");
    }
}
