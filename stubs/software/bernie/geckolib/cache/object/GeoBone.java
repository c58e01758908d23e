// Plain stand-in for GeckoLib: a named model bone holding its rotation, position, scale and tracked world matrix.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY;
    private float posY;
    private float scaleY = 1;
    private boolean trackingMatrices;
    /**
     * Stays the identity matrix in this stub, while GeckoLib's renderer rewrites it each frame for
     * bones with tracking on.
     */
    private final Matrix4f worldSpaceMatrix = new Matrix4f();

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) parent.children.add(this);
    }

    public String getName() { return name; }

    public List<GeoBone> getChildBones() { return children; }

    public float getRotX() { return rotX; }

    public float getRotY() { return rotY; }

    public void setRotX(float value) { rotX = value; }

    public void setRotY(float value) { rotY = value; }

    public void setPosY(float value) { posY = value; }

    public void setScaleY(float value) { scaleY = value; }

    public void setTrackingMatrices(boolean trackingMatrices) { this.trackingMatrices = trackingMatrices; }

    public Matrix4f getWorldSpaceMatrix() { return worldSpaceMatrix; }
}
