/*
 * Chest sprite that also owns the sprites of the items stored in its twelve slots. The constructor
 * registers each filled slot in DungeonState, and load and unload act on the chest's own pictures
 * through the base class before passing the same call to each slot item that has a registered
 * entry.
 */
package app.dungeon.game;

import zaldaTra.param.ItemChestParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemParam;

public class ChestSprite extends ItemSprite {

    public ChestSprite(ItemParam param_) {
        super(param_);

        ItemChestParam chestparam = (ItemChestParam)param;

        for (int i = 0; i < 12; ++i) {
            // A slot id of 0 marks an empty slot, so no entry is created for it.
            if (chestparam.getItem(i) != 0) {
                DungeonState.createItemEntry(ItemModule.getItem(chestparam.getItem(i)), false);
            }
        }
    }

    @Override
    public void unload() {
        super.unload();
        ItemChestParam chestparam = (ItemChestParam)param;

        for (int i = 0; i < 12; ++i) {
            // Entries not found in DungeonState come back null and are skipped, so this call works
            // on whatever slot entries exist.
            ItemSprite chestitem = DungeonState.getItemEntry(chestparam.getItem(i));
            if (chestitem != null) {
                chestitem.unload();
            }
        }
    }

    @Override
    public void load() {
        super.load();
        ItemChestParam chestparam = (ItemChestParam)param;

        for (int i = 0; i < 12; ++i) {
            ItemSprite chestitem = DungeonState.getItemEntry(chestparam.getItem(i));
            if (chestitem != null) {
                chestitem.load();
            }
        }
    }
}
