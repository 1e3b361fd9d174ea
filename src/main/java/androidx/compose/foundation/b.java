/*
 * Runs during composition as a three-argument function that receives the modifier, the composer
 * and a change mask. It keeps one InteractionTracker in the composer's remembered slot, then
 * builds the indication through c.a and a ClickableElement from the stored click settings, both
 * using that tracker.
 */
package androidx.compose.foundation;

import unnamed.ArityLambda;
import unnamed.ComposerApi;
import unnamed.ComposerConstants;
import unnamed.ComposerImpl;
import unnamed.EmptyModifier;
import unnamed.IndicationProvider;
import unnamed.InteractionTracker;
import unnamed.ModifierChain;
import unnamed.NoArgFunction;
import unnamed.RoleSpec;
import unnamed.ThreeArgFunction;

// Composed factory that remembers an interaction source for a clickable with a non-node indication.
public final class b extends ArityLambda implements ThreeArgFunction {
    /**
     * Click settings captured by a.d, read on every composition.
     */
    public final IndicationProvider d;
    public final boolean e;
    public final String f;
    public final RoleSpec g;
    public final NoArgFunction h;

    public b(IndicationProvider indication, boolean enabled, String label, RoleSpec role, NoArgFunction onClick) {
        // Arity 3 matches the modifier, composer and change-mask arguments of a.
        super(3);
        d = indication;
        e = enabled;
        f = label;
        g = role;
        h = onClick;
    }

    @Override
    public final Object a(Object modifierArg, Object composerArg, Object changedArg) {
        ModifierChain modifier = (ModifierChain) modifierArg;
        ComposerApi composerApi = (ComposerApi) composerArg;
        ((Number) changedArg).intValue();
        ComposerImpl composer = (ComposerImpl) composerApi;
        // The group key and the matching endGroup bracket the remembered slot, so the same slot is
        // found again on recomposition.
        composer.startGroup(-1525724089);
        Object remembered = composer.rememberedValue();
        // EMPTY marks the first composition. The tracker is created and stored once, then reused,
        // so recomposing does not replace the interaction source.
        if (remembered == ComposerConstants.EMPTY) {
            remembered = new InteractionTracker();
            composer.updateRememberedValue(remembered);
        }
        InteractionTracker interactionSource = (InteractionTracker) remembered;
        ModifierChain indicated = c.a(EmptyModifier.INSTANCE, interactionSource, this.d);
        RoleSpec role = this.g;
        NoArgFunction onClick = this.h;
        boolean enabled = this.e;
        String label = this.f;
        ModifierChain result = indicated.then(new ClickableElement(interactionSource, null, enabled, label, role, onClick));
        composer.endGroup(false);
        return result;
    }
}
