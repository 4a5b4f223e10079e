/*
 * Checks Cart's money rules on a cart that comes to $20: a Jerk Chicken line with its $1.50 side
 * plus a $6 product, where the test expects the side to be counted in the subtotal.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class CartTest {

    private static Cart cartOf20Dollars() {
        Cart cart = new Cart();
        cart.products.add(AppCase.jerkChicken(true)); // 12.50 + 1.50 side
        Product plantains = new Product();
        plantains.price = "6";
        cart.products.add(plantains);
        return cart;
    }

    @Test
    public void optionPricesTaxAndServiceFeeMakeTheTotal() {
        Locale locale = Locale.getDefault();
        // Under a German default locale numbers would print with a comma, as 20,00. The expected
        // dots hold because Cart formats with Locale.US, and the finally block restores the
        // default for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            Cart cart = cartOf20Dollars();
            assertEquals("20.00", cart.getSubtotalString());
            // 7% of 20 is 1.40 and 3% is 0.60, so the total is 20 + 1.40 + 0.60 = 22.00.
            assertEquals("1.40", cart.getTaxString());
            assertEquals("0.60", cart.getServiceFeeString());
            assertEquals("22.00", cart.getTotalString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void deliveryFeesAreChargedOnlyForDelivery() {
        Cart cart = cartOf20Dollars();
        cart.deliveryFee = 3.0;
        cart.deliveryArea = new DeliveryArea("Downtown", 3.5);
        cart.pickupDelivery = "Pickup";
        assertEquals("0.00", cart.getDeliveryFeeString());
        // With pickup, the 3.00 address fee and the 3.50 area fee are left out; with delivery they
        // add 6.50, making 28.50.
        assertEquals(22.0, cart.getTotal(), 1e-9);

        cart.pickupDelivery = "Delivery";
        assertEquals("6.50", cart.getDeliveryFeeString());
        assertEquals("28.50", cart.getTotalString());
    }

    @Test
    public void theDiscountIsTakenOff() {
        Cart cart = cartOf20Dollars();
        cart.discount = 5.0;
        assertEquals("5.00", cart.getDiscountString());
        // 22.00 less the 5.00 discount.
        assertEquals("17.00", cart.getTotalString());
    }
}
