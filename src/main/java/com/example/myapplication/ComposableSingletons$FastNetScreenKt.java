/*
 * Holds a fixed set of screen content blocks as static values, each built once in the static
 * initializer by wrapping a numeric key, a false flag and a dk or jl instance in an fl. The public
 * static methods forward to private bodies that do one of three things: emit one Russian string
 * through yi1.a, draw a vector icon through la0.a, or assemble a row holding a column of texts.
 * Every body casts its am argument to fm, picks one of two branches from bits of its int argument,
 * and returns im1.a. Two icon bodies build their vector only while a static slot in m71 or t3 is
 * still null, then reuse it. The stored values are exposed through getters on INSTANCE.
 */
package com.example.myapplication;

import androidx.compose.foundation.layout.LayoutWeightElement;
import androidx.compose.foundation.layout.b;
import androidx.compose.foundation.layout.c;

import java.util.ArrayList;

import unnamed.ak;
import unnamed.am;
import unnamed.bt0;
import unnamed.dk;
import unnamed.f1;
import unnamed.fd1;
import unnamed.fl;
import unnamed.fm;
import unnamed.fn1;
import unnamed.i5;
import unnamed.im1;
import unnamed.ix0;
import unnamed.j51;
import unnamed.jl;
import unnamed.l50;
import unnamed.l60;
import unnamed.la0;
import unnamed.m41;
import unnamed.m60;
import unnamed.m71;
import unnamed.mj;
import unnamed.n51;
import unnamed.nd0;
import unnamed.o51;
import unnamed.p51;
import unnamed.pa0;
import unnamed.qa0;
import unnamed.qj;
import unnamed.qm;
import unnamed.qw0;
import unnamed.t3;
import unnamed.tr;
import unnamed.tx;
import unnamed.un0;
import unnamed.vl;
import unnamed.wl;
import unnamed.xn0;
import unnamed.ye0;
import unnamed.yi1;
import unnamed.yj;
import unnamed.zd;

public final class ComposableSingletons$FastNetScreenKt {

    /**
     * Single shared object; the getters are instance methods, but they read static fields, so
     * every instance would hand back the same values.
     */
    public static final ComposableSingletons$FastNetScreenKt INSTANCE = new ComposableSingletons$FastNetScreenKt();

    /**
     * Each l60 field is built from an fl wrapping a dk. There are twelve of them, matching in
     * count and name the twelve public entry points that take (am, int).
     */
    private static l60 backButtonLambda;

    private static l60 backLabelLambda;

    /**
     * Each m60 field is built from an fl wrapping a jl. There are ten of them, matching in count
     * and name the ten entry points that take (p51, am, int).
     */
    private static m60 loginAccountButtonLambda;

    private static l60 shareAppSectionLambda;

    private static m60 gotItButtonLambda;

    private static l60 notificationTextLambda;

    private static m60 updateButtonLambda;

    private static m60 laterButtonLambda;

    private static l60 updateAvailableTextLambda;

    private static l60 newVersionTextLambda;

    private static m60 selectFromListButtonLambda;

    private static m60 allCorrectTextLambda;

    private static l60 invalidRegionWarningLambda;

    private static l60 paymentUnavailableTextLambda;

    private static l60 warningNoticeSectionLambda;

    private static m60 profileMenuTextLambda;

    private static m60 goToPaymentButtonLambda;

    private static l60 settingsIconLambda;

    private static m60 cancelButtonLambda;

    private static l60 loginOrEmailLabelLambda;

    private static l60 passwordLabelLambda;

    private static m60 alreadyHaveAccountButtonLambda;

    // Composable lambda instances, keyed by their group hash
    static {
        // Every fl gets a distinct int key, false, and a fresh dk or jl. The dk arguments cover 1
        // to 12 and the jl arguments 0 to 9, each used exactly once. No assignment here reads
        // another field, so the order in this block does not affect the result.
        backButtonLambda = new fl(1458370375, false, new dk(1));
        backLabelLambda = new fl(-497776538, false, new dk(3));
        loginAccountButtonLambda = new fl(368631981, false, new jl(1));
        shareAppSectionLambda = new fl(-576696018, false, new dk(5));
        gotItButtonLambda = new fl(1796062928, false, new jl(2));
        notificationTextLambda = new fl(167751191, false, new dk(6));
        updateButtonLambda = new fl(-160083985, false, new jl(3));
        laterButtonLambda = new fl(2124611185, false, new jl(4));
        updateAvailableTextLambda = new fl(-1788395722, false, new dk(7));
        newVersionTextLambda = new fl(-646048137, false, new dk(8));
        selectFromListButtonLambda = new fl(-2116230898, false, new jl(5));
        allCorrectTextLambda = new fl(168464272, false, new jl(6));
        invalidRegionWarningLambda = new fl(1692772246, false, new dk(9));
        paymentUnavailableTextLambda = new fl(1034291390, false, new dk(10));
        warningNoticeSectionLambda = new fl(-1825926569, false, new dk(11));
        profileMenuTextLambda = new fl(68335807, false, new jl(7));
        goToPaymentButtonLambda = new fl(1156965525, false, new jl(8));
        settingsIconLambda = new fl(1977665014, false, new dk(12));
        cancelButtonLambda = new fl(-1466232431, false, new jl(9));
        loginOrEmailLabelLambda = new fl(-228957253, false, new dk(2));
        passwordLabelLambda = new fl(237084132, false, new dk(4));
        alreadyHaveAccountButtonLambda = new fl(-799763651, false, new jl(0));
    }

    // Entry points invoked by the lambda classes
    public static im1 settingsIconContent(am composer, int i) {
        // Each public method passes its arguments unchanged to the private body with the same name
        // plus $lambda$0 and returns that body's result. Two-argument forms take (am, int);
        // three-argument forms take a leading p51 as well.
        return settingsIconContent$lambda$0(composer, i);
    }

    public static im1 gotItButtonContent(p51 scope, am composer, int i) {
        return gotItButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 loginAccountButtonContent(p51 scope, am composer, int i) {
        return loginAccountButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 laterButtonContent(p51 scope, am composer, int i) {
        return laterButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 backButtonContent(am composer, int i) {
        return backButtonContent$lambda$0(composer, i);
    }

    public static im1 notificationTextContent(am composer, int i) {
        return notificationTextContent$lambda$0(composer, i);
    }

    public static im1 updateButtonContent(p51 scope, am composer, int i) {
        return updateButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 updateAvailableTextContent(am composer, int i) {
        return updateAvailableTextContent$lambda$0(composer, i);
    }

    public static im1 allCorrectTextContent(p51 scope, am composer, int i) {
        return allCorrectTextContent$lambda$0(scope, composer, i);
    }

    public static im1 shareAppSectionContent(am composer, int i) {
        return shareAppSectionContent$lambda$0(composer, i);
    }

    public static im1 loginOrEmailLabelContent(am composer, int i) {
        return loginOrEmailLabelContent$lambda$0(composer, i);
    }

    public static im1 invalidRegionWarningContent(am composer, int i) {
        return invalidRegionWarningContent$lambda$0(composer, i);
    }

    public static im1 warningNoticeSectionContent(am composer, int i) {
        return warningNoticeSectionContent$lambda$0(composer, i);
    }

    public static im1 cancelButtonContent(p51 scope, am composer, int i) {
        return cancelButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 backLabelContent(am composer, int i) {
        return backLabelContent$lambda$0(composer, i);
    }

    public static im1 selectFromListButtonContent(p51 scope, am composer, int i) {
        return selectFromListButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 alreadyHaveAccountButtonContent(p51 scope, am composer, int i) {
        return alreadyHaveAccountButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 goToPaymentButtonContent(p51 scope, am composer, int i) {
        return goToPaymentButtonContent$lambda$0(scope, composer, i);
    }

    public static im1 paymentUnavailableTextContent(am composer, int i) {
        return paymentUnavailableTextContent$lambda$0(composer, i);
    }

    public static im1 passwordLabelContent(am composer, int i) {
        return passwordLabelContent$lambda$0(composer, i);
    }

    public static im1 newVersionTextContent(am composer, int i) {
        return newVersionTextContent$lambda$0(composer, i);
    }

    public static im1 profileMenuTextContent(p51 scope, am composer, int i) {
        return profileMenuTextContent$lambda$0(scope, composer, i);
    }

    /**
     * Pattern shared by the three-argument bodies: the first K argument is bit 0 of i, and the
     * second is (i & 17) != 16. For example, i = 16 gives 16, so false; i = 17 gives 17 and i = 0
     * gives 0, both true. On true the text is emitted, otherwise N() is called. This body shows
     * "Already have an account? Sign in" in EmeraldAccent, with j51.o(13) in the fourth argument.
     */
    private static final im1 alreadyHaveAccountButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Уже есть аккаунт? Войти", null, FastNetScreenKt.EmeraldAccent, j51.o(13), null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 3462, 0, 131058);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Shows "All correct" in TextSecondary with flags 390 and 131066. The cancel and later bodies
     * use the same values, so among these three only the string differs.
     */
    private static final im1 allCorrectTextContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Всё верно", null, FastNetScreenKt.TextSecondary, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 131066);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Two-argument bodies test (i & 3) != 2 instead. i = 2 or i = 6 both mask to 2, so false; i =
     * 3 gives 3 and i = 0 gives 0, both true. Draws the icon from nd0.B(), tinted TextPrimary,
     * with description "Назад" and 22.0f passed through c.g.
     */
    private static final im1 backButtonContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            qa0 icon = nd0.B();
            long tint = FastNetScreenKt.TextPrimary;
            la0.a(icon, "Назад", c.g(un0.a, 22.0f), tint, composerImpl, 3504, 0);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * This body is identical to backButtonContent$lambda$0 down to the icon and the "Назад"
     * description. To keep both back icons alike, a change must be made in both places.
     */
    private static final im1 backLabelContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            qa0 icon = nd0.B();
            long tint = FastNetScreenKt.TextPrimary;
            la0.a(icon, "Назад", c.g(un0.a, 22.0f), tint, composerImpl, 3504, 0);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Same call shape as the later and allCorrect bodies: TextSecondary colour with flags 390 and
     * 131066.
     */
    private static final im1 cancelButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Отмена", null, FastNetScreenKt.TextSecondary, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 131066);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Same call shape as the update and selectFromList bodies: EmeraldAccent colour with flags 390
     * and 131066.
     */
    private static final im1 gotItButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Понятно", null, FastNetScreenKt.EmeraldAccent, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 131066);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * The colour comes from ye0.d applied to a fixed literal, not from a FastNetScreenKt constant,
     * and l50.i fills the fifth argument. The flags 196998 and 131034 go with that extra argument.
     */
    private static final im1 goToPaymentButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Перейти к оплате", null, ye0.d(4278655766L), 0L, l50.i, 0L, 0L, 0, false, 0, 0, null, composerImpl, 196998, 0, 131034);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Plain-text bodies like this one pass only the string; every other argument is null, 0L, 0 or
     * false, with flags 6 and 131070.
     */
    private static final im1 invalidRegionWarningContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            yi1.a("Если ваш регион выбран неверно, выберите верный из списка — это важно для корректной работы и отображения тарифов.", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 131070);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 laterButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Позже", null, FastNetScreenKt.TextSecondary, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 131066);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 loginAccountButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            // The only text body here that uses DisconnectedAccent.
            yi1.a("Войти в аккаунт", null, FastNetScreenKt.DisconnectedAccent, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 131066);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 loginOrEmailLabelContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            yi1.a("Логин или Email", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 131070);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Same plain-text call shape as notificationText, passwordLabel and loginOrEmailLabel; only
     * the string differs.
     */
    private static final im1 newVersionTextContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            yi1.a("Вышла новая версия FastNet. Рекомендуем обновить для стабильной работы.", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 131070);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 notificationTextContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            yi1.a("Уведомление", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 131070);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 passwordLabelContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            yi1.a("Пароль", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 131070);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * The only two-argument text body that fills the second argument, with b.c(18.0f). It also
     * sets TextSecondary and j51.o(14), and its last mask 131056 differs from the 131058 used
     * where only colour and size are given.
     */
    private static final im1 paymentUnavailableTextContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            long color = FastNetScreenKt.TextSecondary;
            long fontSize = j51.o(14);
            yi1.a("Способы оплаты временно недоступны. Попробуйте позже.", b.c(18.0f), color, fontSize, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 3510, 0, 131056);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Shows "Open in wallet". The ye0.d literal, l50.i and both flags are copied from
     * goToPaymentButtonContent$lambda$0, so the two render alike apart from the string.
     */
    private static final im1 profileMenuTextContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Открыть в кошельке", null, ye0.d(4278655766L), 0L, l50.i, 0L, 0L, 0, false, 0, 0, null, composerImpl, 196998, 0, 131034);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 selectFromListButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Выбрать из списка", null, FastNetScreenKt.EmeraldAccent, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 131066);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 settingsIconContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            qa0 icon = m71.a_2;
            // Build the icon vector once and cache it
            if (icon == null) {
                // Vector named "Rounded.Settings", with 24.0f for each of the four size values and
                // 96 as the last argument.
                pa0 builder = new pa0("Rounded.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int fillType = fn1.a;
                fd1 fill = new fd1(mj.b);
                f1 path = new f1(24);
                // nodes is the list behind path.e. It is taken before drawing starts so that the
                // qw0 node added by hand further down lands in the same sequence as the nodes from
                // the path calls.
                ArrayList nodes = (ArrayList) path.e;
                path.u(19.5f, 12.0f);
                path.i(0.0f, -0.23f, -0.01f, -0.45f, -0.03f, -0.68f);
                path.t(1.86f, -1.41f);
                path.i(0.4f, -0.3f, 0.51f, -0.86f, 0.26f, -1.3f);
                path.t(-1.87f, -3.23f);
                path.i(-0.25f, -0.44f, -0.79f, -0.62f, -1.25f, -0.42f);
                path.t(-2.15f, 0.91f);
                path.i(-0.37f, -0.26f, -0.76f, -0.49f, -1.17f, -0.68f);
                path.t(-0.29f, -2.31f);
                path.h(14.8f, 2.38f, 14.37f, 2.0f, 13.87f, 2.0f);
                path.q(-3.73f);
                path.h(9.63f, 2.0f, 9.2f, 2.38f, 9.14f, 2.88f);
                path.s(8.85f, 5.19f);
                path.i(-0.41f, 0.19f, -0.8f, 0.42f, -1.17f, 0.68f);
                path.s(5.53f, 4.96f);
                path.i(-0.46f, -0.2f, -1.0f, -0.02f, -1.25f, 0.42f);
                path.s(2.41f, 8.62f);
                path.i(-0.25f, 0.44f, -0.14f, 0.99f, 0.26f, 1.3f);
                path.t(1.86f, 1.41f);
                path.h(4.51f, 11.55f, 4.5f, 11.77f, 4.5f, 12.0f);
                path.y(0.01f, 0.45f, 0.03f, 0.68f);
                path.t(-1.86f, 1.41f);
                path.i(-0.4f, 0.3f, -0.51f, 0.86f, -0.26f, 1.3f);
                path.t(1.87f, 3.23f);
                path.i(0.25f, 0.44f, 0.79f, 0.62f, 1.25f, 0.42f);
                path.t(2.15f, -0.91f);
                path.i(0.37f, 0.26f, 0.76f, 0.49f, 1.17f, 0.68f);
                path.t(0.29f, 2.31f);
                path.h(9.2f, 21.62f, 9.63f, 22.0f, 10.13f, 22.0f);
                path.q(3.73f);
                path.i(0.5f, 0.0f, 0.93f, -0.38f, 0.99f, -0.88f);
                path.t(0.29f, -2.31f);
                path.i(0.41f, -0.19f, 0.8f, -0.42f, 1.17f, -0.68f);
                path.t(2.15f, 0.91f);
                path.i(0.46f, 0.2f, 1.0f, 0.02f, 1.25f, -0.42f);
                path.t(1.87f, -3.23f);
                path.i(0.25f, -0.44f, 0.14f, -0.99f, -0.26f, -1.3f);
                path.t(-1.86f, -1.41f);
                path.h(19.49f, 12.45f, 19.5f, 12.23f, 19.5f, 12.0f);
                // This f() ends the first subpath; the second begins at the following u call at
                // (12.04, 15.5).
                path.f();
                path.u(12.04f, 15.5f);
                path.i(-1.93f, 0.0f, -3.5f, -1.57f, -3.5f, -3.5f);
                path.y(1.57f, -3.5f, 3.5f, -3.5f);
                path.y(3.5f, 1.57f, 3.5f, 3.5f);
                // Appended straight into nodes, between the last y call and the closing f(), so
                // its position follows call order. Its last pair (12.04, 15.5) equals the point
                // where this subpath began.
                nodes.add(new qw0(13.97f, 15.5f, 12.04f, 15.5f));
                path.f();
                // Both the hand-filled nodes and the fill go to pa0.a before builder.b() is
                // called. The result is then stored in m71.a_2, so later calls skip this whole
                // block.
                pa0.a(builder, nodes, fill);
                icon = builder.b();
                m71.a_2 = icon;
            }
            long tint = FastNetScreenKt.TextSecondary;
            // Description "Настройки" with TextSecondary tint; the 22.0f value and the 3504 flags
            // match the back icon.
            la0.a(icon, "Настройки", c.g(un0.a, 22.0f), tint, composerImpl, 3504, 0);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * The row is built step by step. For each node: read composerImpl.P as a key, read locals
     * through l(), pass the modifier through tr.B, call V(), then call k(nodeFactory) when O is
     * true or f0() otherwise, and finally set policy, locals, key and modifier through the vl
     * setters.
     */
    private static final im1 shareAppSectionContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            un0 modifier = un0.a;
            // Row policy comes from n51.a with tx.o and flag 48; the row modifier is b.d applied
            // with 16.0f and 14.0f.
            xn0 paddedModifier = b.d(modifier, 16.0f, 14.0f);
            zd verticalAlignment = tx.o;
            o51 rowPolicy = n51.a(bt0.a_2, verticalAlignment, composerImpl, 48);
            // The key and locals are read before V() opens the node, so they are the values set
            // later on that node.
            int rowKeyHash = composerImpl.P;
            ix0 rowLocals = composerImpl.l();
            xn0 rowModifier = tr.B(composerImpl, paddedModifier);
            wl.b.getClass();
            qm nodeFactory = vl.b;
            composerImpl.V();
            if (composerImpl.O) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.f0();
            }
            i5 setPolicy = vl.e;
            m71.g(composerImpl, setPolicy, rowPolicy);
            i5 setLocals = vl.d;
            m71.g(composerImpl, setLocals, rowLocals);
            i5 setKeyHash = vl.f;
            // qj.r runs when O is true or when nd0.o(H(), rowKeyHash) returns false; otherwise the
            // key setter is skipped.
            if (composerImpl.O || !nd0.o(composerImpl.H(), rowKeyHash)) {
                qj.r(rowKeyHash, composerImpl, rowKeyHash, setKeyHash);
            }
            i5 setModifier = vl.c;
            m71.g(composerImpl, setModifier, rowModifier);
            // A LayoutWeightElement with weight 1.0f and fill true becomes the column's modifier;
            // no other child of the row carries a weight.
            LayoutWeightElement layoutWeightElement = new LayoutWeightElement(1.0f, true);
            ak columnPolicy = yj.a(bt0.b, tx.q, composerImpl, 0);
            int columnKeyHash = composerImpl.P;
            ix0 columnLocals = composerImpl.l();
            xn0 columnModifier = tr.B(composerImpl, layoutWeightElement);
            composerImpl.V();
            if (composerImpl.O) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.f0();
            }
            // nodeFactory and the four vl setters fetched for the row are reused here unchanged.
            m71.g(composerImpl, setPolicy, columnPolicy);
            m71.g(composerImpl, setLocals, columnLocals);
            if (composerImpl.O || !nd0.o(composerImpl.H(), columnKeyHash)) {
                qj.r(columnKeyHash, composerImpl, columnKeyHash, setKeyHash);
            }
            m71.g(composerImpl, setModifier, columnModifier);
            // Title in TextPrimary with j51.o(14) and l50.g. It is followed by an m41.b call with
            // 2.0f through c.c, then a subtitle in TextSecondary with j51.o(12).
            yi1.a("Поделиться приложением", null, FastNetScreenKt.TextPrimary, j51.o(14), l50.g, 0L, 0L, 0, false, 0, 0, null, composerImpl, 200070, 0, 131026);
            m41.b(composerImpl, c.c(modifier, 2.0f));
            yi1.a("Скопировать прямую ссылку на APK", null, FastNetScreenKt.TextSecondary, j51.o(12), null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 3462, 0, 131058);
            // Order matters here. Both texts and the m41.b call sit between the column's V() and
            // this o(true). The "Копировать" text comes after it and before the final o(true),
            // which matches the row's V().
            composerImpl.o(true);
            // EmeraldAccent with j51.o(13) and l50.h, using the same flags 200070 and 131026 as
            // the title.
            yi1.a("Копировать", null, FastNetScreenKt.EmeraldAccent, j51.o(13), l50.h, 0L, 0L, 0, false, 0, 0, null, composerImpl, 200070, 0, 131026);
            composerImpl.o(true);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 updateAvailableTextContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            yi1.a("Доступно обновление", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 131070);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    private static final im1 updateButtonContent$lambda$0(p51 scope, am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 17) != 16)) {
            yi1.a("Обновить", null, FastNetScreenKt.EmeraldAccent, 0L, null, 0L, 0L, 0, false, 0, 0, null, composerImpl, 390, 0, 131066);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Same row-then-column sequence as shareAppSectionContent$lambda$0, but with b.d(modifier,
     * 14.0f, 12.0f) and tx.n instead of tx.o. The row's children are an icon, an m41.b call with
     * c.j(10.0f), and an unweighted column.
     */
    private static final im1 warningNoticeSectionContent$lambda$0(am composer, int i) {
        fm composerImpl = (fm) composer;
        if (composerImpl.K(i & 1, (i & 3) != 2)) {
            un0 modifier = un0.a;
            xn0 paddedModifier = b.d(modifier, 14.0f, 12.0f);
            zd verticalAlignment = tx.n;
            o51 rowPolicy = n51.a(bt0.a_2, verticalAlignment, composerImpl, 48);
            int rowKeyHash = composerImpl.P;
            ix0 rowLocals = composerImpl.l();
            xn0 rowModifier = tr.B(composerImpl, paddedModifier);
            wl.b.getClass();
            qm nodeFactory = vl.b;
            composerImpl.V();
            if (composerImpl.O) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.f0();
            }
            i5 setPolicy = vl.e;
            m71.g(composerImpl, setPolicy, rowPolicy);
            i5 setLocals = vl.d;
            m71.g(composerImpl, setLocals, rowLocals);
            i5 setKeyHash = vl.f;
            if (composerImpl.O || !nd0.o(composerImpl.H(), rowKeyHash)) {
                qj.r(rowKeyHash, composerImpl, rowKeyHash, setKeyHash);
            }
            i5 setModifier = vl.c;
            m71.g(composerImpl, setModifier, rowModifier);
            qa0 icon = t3.c;
            // Build the icon vector once and cache it
            if (icon == null) {
                // Vector named "Rounded.WarningAmber", with the same size values and last argument
                // as the settings icon.
                pa0 builder = new pa0("Rounded.WarningAmber", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                int fillType = fn1.a;
                fd1 fill = new fd1(mj.b);
                f1 path = new f1(24);
                path.u(12.0f, 5.99f);
                path.s(19.53f, 19.0f);
                path.s(4.47f, 19.0f);
                path.s(12.0f, 5.99f);
                // A second outline starts here before any f() call, so the inner points from (12,
                // 5.99) and this outer shape from (2.74, 18) are both closed by the one f() below.
                path.u(2.74f, 18.0f);
                path.i(-0.77f, 1.33f, 0.19f, 3.0f, 1.73f, 3.0f);
                path.q(15.06f);
                path.i(1.54f, 0.0f, 2.5f, -1.67f, 1.73f, -3.0f);
                path.s(13.73f, 4.99f);
                path.i(-0.77f, -1.33f, -2.69f, -1.33f, -3.46f, 0.0f);
                path.s(2.74f, 18.0f);
                path.f();
                // The next two subpaths, starting at (11, 11) and (11, 16), each end with their
                // own f(), giving three f() calls in all.
                path.u(11.0f, 11.0f);
                path.D(2.0f);
                path.i(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f);
                path.y(1.0f, -0.45f, 1.0f, -1.0f);
                path.D(-2.0f);
                path.i(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f);
                path.y(-1.0f, 0.45f, -1.0f, 1.0f);
                path.f();
                path.u(11.0f, 16.0f);
                path.q(2.0f);
                path.D(2.0f);
                path.q(-2.0f);
                path.f();
                // No node is added by hand, so path.e is read only at this point rather than being
                // captured beforehand as in the settings icon.
                pa0.a(builder, (ArrayList) path.e, fill);
                icon = builder.b();
                t3.c = icon;
            }
            long tint = FastNetScreenKt.DangerRed;
            // No content description and a DangerRed tint. The modifier is b.f(modifier, 0.0f,
            // 1.0f, 0.0f, 0.0f, 13) passed through c.g with 20.0f, smaller than the 22.0f used for
            // the other icons.
            la0.a(icon, null, c.g(b.f(modifier, 0.0f, 1.0f, 0.0f, 0.0f, 13), 20.0f), tint, composerImpl, 3504, 0);
            m41.b(composerImpl, c.j(10.0f));
            // Column policy comes from yj.a with bt0.b and tx.q, as in the share section, but here
            // the modifier is plain un0.a with no weight.
            ak columnPolicy = yj.a(bt0.b, tx.q, composerImpl, 0);
            int columnKeyHash = composerImpl.P;
            ix0 columnLocals = composerImpl.l();
            xn0 columnModifier = tr.B(composerImpl, modifier);
            composerImpl.V();
            if (composerImpl.O) {
                composerImpl.k(nodeFactory);
            } else {
                composerImpl.f0();
            }
            m71.g(composerImpl, setPolicy, columnPolicy);
            m71.g(composerImpl, setLocals, columnLocals);
            if (composerImpl.O || !nd0.o(composerImpl.H(), columnKeyHash)) {
                qj.r(columnKeyHash, composerImpl, columnKeyHash, setKeyHash);
            }
            m71.g(composerImpl, setModifier, columnModifier);
            // Title in DangerRed with j51.o(13) and l50.i; it is followed by an m41.b call with
            // 4.0f through c.c.
            yi1.a("Важно: учитывайте комиссию отправителя", null, FastNetScreenKt.DangerRed, j51.o(13), l50.i, 0L, 0L, 0, false, 0, 0, null, composerImpl, 200070, 0, 131026);
            m41.b(composerImpl, c.c(modifier, 4.0f));
            // Body colour comes from mj.b(0.9f, TextPrimary). j51.o(16) fills the seventh
            // argument, and it goes with a second flag of 6 and a mask of 130034 instead of 0 and
            // 131026.
            yi1.a("На адрес должна поступить ровно указанная сумма. Если ваш кошелёк, биржа или обменник вычитает комиссию из суммы перевода — добавьте её сверху, иначе тариф не активируется автоматически.", null, mj.b(0.9f, FastNetScreenKt.TextPrimary), j51.o(12), null, 0L, j51.o(16), 0, false, 0, 0, null, composerImpl, 3462, 6, 130034);
            // Two o(true) calls back to back: the first matches the column's V() and the second
            // the row's, so nothing follows the column in the row.
            composerImpl.o(true);
            composerImpl.o(true);
        } else {
            composerImpl.N();
        }
        return im1.a;
    }

    /**
     * Each getter returns the static field of the same name, with the same declared l60 or m60
     * type. In this class those fields are assigned only in the static block, so the values
     * returned never change after class initialization.
     */
    public final m60 getAlreadyHaveAccountButtonLambda() {
        return alreadyHaveAccountButtonLambda;
    }

    public final l60 getBackButtonLambda() {
        return backButtonLambda;
    }

    public final l60 getBackLabelLambda() {
        return backLabelLambda;
    }

    public final m60 getCancelButtonLambda() {
        return cancelButtonLambda;
    }

    public final m60 getGoToPaymentButtonLambda() {
        return goToPaymentButtonLambda;
    }

    public final m60 getGotItButtonLambda() {
        return gotItButtonLambda;
    }

    public final l60 getInvalidRegionWarningLambda() {
        return invalidRegionWarningLambda;
    }

    public final m60 getLaterButtonLambda() {
        return laterButtonLambda;
    }

    public final m60 getLoginAccountButtonLambda() {
        return loginAccountButtonLambda;
    }

    public final l60 getLoginOrEmailLabelLambda() {
        return loginOrEmailLabelLambda;
    }

    public final m60 getProfileMenuTextLambda() {
        return profileMenuTextLambda;
    }

    public final l60 getNewVersionTextLambda() {
        return newVersionTextLambda;
    }

    public final l60 getNotificationTextLambda() {
        return notificationTextLambda;
    }

    public final l60 getPasswordLabelLambda() {
        return passwordLabelLambda;
    }

    public final l60 getPaymentUnavailableTextLambda() {
        return paymentUnavailableTextLambda;
    }

    public final l60 getSettingsIconLambda() {
        return settingsIconLambda;
    }

    public final l60 getShareAppSectionLambda() {
        return shareAppSectionLambda;
    }

    public final m60 getAllCorrectTextLambda() {
        return allCorrectTextLambda;
    }

    public final m60 getSelectFromListButtonLambda() {
        return selectFromListButtonLambda;
    }

    public final m60 getUpdateButtonLambda() {
        return updateButtonLambda;
    }

    public final l60 getUpdateAvailableTextLambda() {
        return updateAvailableTextLambda;
    }

    public final l60 getWarningNoticeSectionLambda() {
        return warningNoticeSectionLambda;
    }
}
