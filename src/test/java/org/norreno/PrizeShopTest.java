/*
 * Runs one set of purchase checks on the two screens that sell prizes: UserPrizesActivity, reached
 * from the panel, and EarnCoinsActivity, started with a User extra. checkShop expects a 5000-coin
 * balance on the screen. It then walks four cases in order: a prize priced above the balance, a
 * refusal from the server, no network, and a purchase that leaves 2000 coins.
 */
package org.norreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import org.asdtm.goodweather.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

public class PrizeShopTest extends AppTestCase {

    private void checkShop(Activity shop, Backend.Account account, int tooDear, int affordable) throws Exception {
        assertEquals(account.name, text(shop, R.id.prizes_user_name));
        assertEquals("5000", text(shop, R.id.prizes_coins_values));
        assertNotNull(((ImageView) shop.findViewById(R.id.user_prizes_pic)).getDrawable());

        // The screen refuses this prize by itself, so the toast shows and the backend balance
        // stays at 5000.
        click(shop, tooDear);
        assertEquals("You don't have enough coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, account.balance);

        account.balance = 1000; // spent since the shop opened, so the server refuses
        click(shop, affordable);
        // A count of two proves the server's refusal raised a new toast, rather than the first one
        // being read again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("You don't have enough coins.", ShadowToast.getTextOfLatestToast());
        // The balance is restored so that only the missing network can cause the next failure.
        account.balance = 5000;
        network(false);
        click(shop, affordable);
        assertEquals("Error connecting to server.", ShadowToast.getTextOfLatestToast());
        network(true);

        // With 5000 coins and the network back, the purchase takes 3000 (5000 - 3000 = 2000), and
        // the screen shows the new balance without being reopened.
        click(shop, affordable);
        assertEquals(2000, account.balance);
        assertEquals("2000", text(shop, R.id.prizes_coins_values));
        assertEquals("Your purchase has been registered. Soon we will get in touch.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prizeShopBuysWhatTheBalanceCovers() throws Exception {
        Backend.Account account = account("Olga");
        account.balance = 5000;
        UserPanelActivity panel = panel(account).get();
        click(panel, R.id.buy_prizes);

        checkShop(next(panel, UserPrizesActivity.class), account, R.id.buy_amazon, R.id.buy_paypal);
    }

    @Test
    public void earnCoinsScreenChecksItsOwnPrices() throws Exception {
        Backend.Account account = account("Paulo");
        account.balance = 5000;
        User user = new User(account.name, backend.session(account));
        // The User extra is built by hand with the avatar URL and balance that checkShop expects
        // the screen to show.
        user.avatar = backend.url + "avatar.png";
        user.balance = 5000;

        checkShop(start(EarnCoinsActivity.class, new Intent().putExtra("user", user)), account, R.id.buy_google, R.id.buy_paypal);
    }
}
