// Plain stand-in for JEI: the running recipe viewer.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IJeiKeyMappings getKeyMappings();

    IJeiHelpers getJeiHelpers();

    IRecipesGui getRecipesGui();
}
