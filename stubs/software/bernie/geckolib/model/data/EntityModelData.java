// Plain stand-in for GeckoLib: entity pose values handed to a model (sitting, child, head yaw/pitch).
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
