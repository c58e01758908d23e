// Plain stand-in for GeckoLib: the data tickets the mod reads from animation states.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.core.object.DataTicket;
import software.bernie.geckolib.model.data.EntityModelData;

public final class DataTickets {
    private DataTickets() {}

    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA =
            new DataTicket<>("entity_model_data", EntityModelData.class);
}
