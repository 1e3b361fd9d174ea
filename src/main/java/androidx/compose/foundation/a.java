/*
 * Static helpers that add foundation modifier elements to a ModifierChain: backgrounds, a marquee,
 * clickable and focusable behaviour, a click-key test and a scroll container. Most helpers return
 * the given chain extended through then, while f wraps it in a composed modifier. Clickable
 * building in d sends indications that are not NodeIndication to class c, or to the composed
 * factory in class b when no interaction source is given. e forwards to d after applying its mask.
 */
package androidx.compose.foundation;

import android.view.KeyEvent;

import androidx.compose.foundation.layout.LayoutWeightElement;

import unnamed.BrushSpec;
import unnamed.ClickableModifierFactory;
import unnamed.ComposedModifiers;
import unnamed.CoreUtils;
import unnamed.EmptyModifier;
import unnamed.FlingHandler;
import unnamed.HorizontalClipHolder;
import unnamed.IndicationProvider;
import unnamed.InteractionTracker;
import unnamed.KeyCodes;
import unnamed.MarqueeSpacing;
import unnamed.ModifierChain;
import unnamed.NoArgFunction;
import unnamed.NodeIndication;
import unnamed.RectShape;
import unnamed.RoleSpec;
import unnamed.ScrollClipping;
import unnamed.ScrollEffect;
import unnamed.ScrollOrientation;
import unnamed.ScrollStateHolder;
import unnamed.ShapeSpec;
import unnamed.UiSupport;
import unnamed.VerticalClipHolder;

public abstract class a {
    /**
     * Paints a brush over a rectangle shape, passing 0L as the color; b is the color-and-shape
     * variant with no brush.
     */
    public static ModifierChain a(ModifierChain modifier, BrushSpec brush) {
        RectShape shape = UiSupport.RECTANGLE_SHAPE;
        return modifier.then(new BackgroundElement(0L, brush, shape, 1));
    }

    public static final ModifierChain b(ModifierChain modifier, long color, ShapeSpec shape) {
        return modifier.then(new BackgroundElement(color, null, shape, 2));
    }

    /**
     * Marquee with the default spacing; iterations and velocity pass through unchanged.
     */
    public static ModifierChain c(LayoutWeightElement element, int iterations, float velocity) {
        MarqueeSpacing spacing = CoreUtils.DEFAULT_MARQUEE_SPACING;
        return element.then(new MarqueeModifierElement(iterations, spacing, velocity));
    }

    /**
     * A NodeIndication goes straight into the ClickableElement and null means no indication. Any
     * other provider is built as a separate indication modifier placed before the click element.
     */
    public static final ModifierChain d(ModifierChain modifier, InteractionTracker interactionSource, IndicationProvider indication, boolean enabled, String onClickLabel, RoleSpec role, NoArgFunction onClick) {
        ModifierChain element;
        if (indication instanceof NodeIndication) {
            element = new ClickableElement(interactionSource, (NodeIndication) indication, enabled, onClickLabel, role, onClick);
        } else if (indication == null) {
            element = new ClickableElement(interactionSource, null, enabled, onClickLabel, role, onClick);
        } else {
            EmptyModifier emptyModifier = EmptyModifier.INSTANCE;
            if (interactionSource != null) {
                // The same tracker goes to c.a and to the ClickableElement, so both are tied to
                // one interaction source.
                element = c.a(emptyModifier, interactionSource, indication).then(new ClickableElement(interactionSource, null, enabled, onClickLabel, role, onClick));
            } else {
                // Without a given interaction source, one is remembered inside a composed modifier.
                element = ComposedModifiers.composed(emptyModifier, new b(indication, enabled, onClickLabel, role, onClick));
            }
        }
        return modifier.then(element);
    }

    /**
     * Bit 16 of defaultsMask resets role to null, and no click label is ever passed on. For
     * example, mask 16 with a role given still calls d with role null.
     */
    public static ModifierChain e(ModifierChain modifier, InteractionTracker interactionSource, IndicationProvider indication, boolean enabled, RoleSpec role, NoArgFunction onClick, int defaultsMask) {
        if ((defaultsMask & 16) != 0) {
            role = null;
        }
        return d(modifier, interactionSource, indication, enabled, null, role, onClick);
    }

    /**
     * Bit 1 forces enabled to true and bit 2 clears the label, so mask 3 gives enabled true and
     * label null whatever was passed. The clickable itself is built lazily by
     * ClickableModifierFactory inside a composed modifier.
     */
    public static ModifierChain f(ModifierChain modifier, boolean enabled, String onClickLabel, NoArgFunction onClick, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            enabled = true;
        }
        if ((defaultsMask & 2) != 0) {
            onClickLabel = null;
        }
        return ComposedModifiers.composed(modifier, new ClickableModifierFactory(enabled, onClickLabel, onClick));
    }

    public static final ModifierChain g(ModifierChain modifier, boolean enabled, InteractionTracker interactionSource) {
        // When disabled, EmptyModifier is added, so the chain gains no focus element.
        return modifier.then(enabled ? new FocusableElement(interactionSource) : EmptyModifier.INSTANCE);
    }

    // Whether the key of the event is one of the keys that trigger a click.
    public static final boolean h(KeyEvent keyEvent) {
        // Only the key is compared, not the event's action, so any event carrying one of the four
        // keys returns true.
        long key = UiSupport.keyOf(keyEvent);
        int typeMarker = KeyCodes.TYPE_MARKER;
        return KeyCodes.sameKey(key, KeyCodes.FIRST_CLICK_KEY) || KeyCodes.sameKey(key, KeyCodes.SECOND_CLICK_KEY) || KeyCodes.sameKey(key, KeyCodes.THIRD_CLICK_KEY) || KeyCodes.sameKey(key, KeyCodes.FOURTH_CLICK_KEY);
    }

    public static ModifierChain i(ModifierChain modifier, ScrollStateHolder state, ScrollOrientation orientation, boolean enabled, FlingHandler flingBehavior, InteractionTracker interactionSource, boolean reverseScrolling, ScrollEffect effect) {
        // Clipping comes first, using the vertical clip for Vertical and the horizontal clip for
        // any other orientation. The ScrollingContainerElement, which receives every scroll
        // parameter, follows it.
        return modifier.then(orientation == ScrollOrientation.Vertical ? ScrollClipping.clip(EmptyModifier.INSTANCE, VerticalClipHolder.VERTICAL_CLIP) : ScrollClipping.clip(EmptyModifier.INSTANCE, HorizontalClipHolder.HORIZONTAL_CLIP)).then(new ScrollingContainerElement(effect, flingBehavior, interactionSource, orientation, state, enabled, reverseScrolling));
    }
}
