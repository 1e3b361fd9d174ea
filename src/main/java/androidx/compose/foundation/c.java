/*
 * Attaches an indication to a modifier chain for a given interaction source. A node indication
 * becomes an element, while any other indication is built by a composed factory. A static holder
 * set up with the default indication factory sits alongside.
 */
package androidx.compose.foundation;

import unnamed.ComposedModifiers;
import unnamed.CompositionValueHolder;
import unnamed.DefaultIndicationFactory;
import unnamed.IndicationModifierFactory;
import unnamed.IndicationProvider;
import unnamed.InteractionTracker;
import unnamed.ModifierChain;
import unnamed.NodeIndication;

public abstract class c {
    public static final CompositionValueHolder a;

    static {
        DefaultIndicationFactory factory = DefaultIndicationFactory.INSTANCE;
        a = new CompositionValueHolder(factory, 1);
    }

    public static final ModifierChain a(ModifierChain modifier, InteractionTracker interactionSource, IndicationProvider indication) {
        // A null indication returns the same chain with nothing added.
        if (indication == null) {
            return modifier;
        }
        if (indication instanceof NodeIndication) {
            return modifier.then(new IndicationModifierElement(interactionSource, (NodeIndication) indication));
        }
        return ComposedModifiers.composed(modifier, new IndicationModifierFactory(4, indication, interactionSource));
    }
}
