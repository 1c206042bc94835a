/*
 * A plain stand-in for the PayU payment service, which can't be had here. It takes the amount,
 * the transaction id and the payer (name, e-mail) and always answers "not paid": pay() returns
 * the field paid, which is false. Only test code may set paid to true to reach the app's paid
 * branch; nothing in the app sets it, and no setting, flag or date turns it on.
 */
package payu;

public final class PayUGateway {

    /** Stays false; only test code may set it to true. */
    public static boolean paid = false;

    private PayUGateway() {
    }

    /** Returns whether the payment went through: here always paid, which is false. */
    public static boolean pay(String amount, String txnId, String name, String email) {
        return paid;
    }
}
