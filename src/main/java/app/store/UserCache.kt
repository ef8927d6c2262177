/*
 * Stores the signed-in user's data in the shared store: user info, email, login method, the last
 * card number, and the address and bank card lists. Signed-in state comes only from whether user
 * info is stored. The list helpers read the whole list, change it in memory and write it all back.
 */
package app.store

import app.session.AppKeys
import com.ixlenor.falibrary.entry.user.BankCard
import com.ixlenor.falibrary.entry.user.UserAddress
import com.ixlenor.falibrary.entry.user.UserInfo

class UserCache : BaseCache() {
    private var userInfoKey: String = "key_user_userinfo"
    private var emailKey: String = "key_user_email"
    private var cardNoKey: String = "key_user_cardno"
    private var loginTypeKey: String = "key_user_login_type"
    private var addressKey: String = "key_user_address"
    private var bankCardKey: String = "key_user_bankcard"

    fun saveAddress(address: UserAddress) {
        val addresses: MutableList<UserAddress> = getAddresses()
        // Equality comes from UserAddress's equals. An equal address is replaced in place; a new
        // one goes to the front.
        if (addresses.contains(address)) {
            addresses[addresses.indexOf(address)] = address
        } else {
            addresses.add(0, address)
        }
        setAddresses(addresses)
    }

    fun saveBankCard(address: BankCard){
        val addresses: MutableList<BankCard> = getBankCards()
        // Same rule for bank cards: an equal card is replaced in place, otherwise the card is
        // inserted at the front.
        if (addresses.contains(address)) {
            addresses[addresses.indexOf(address)] = address
        } else {
            addresses.add(0, address)
        }
        setBankCards(addresses)
    }

    fun clearAddresses() {
        remove(addressKey)
    }

    fun clearBankCards() {
        remove(bankCardKey)
    }

    fun clearEmail() {
        remove(emailKey)
    }

    fun clearUserInfo() {
        remove(userInfoKey)
    }

    /**
     * Signs the account out on this device: the user info goes with the account's stored data.
     * The email and login method stay, so the sign-in screen can offer them again.
     */
    fun logout() {
        clearUserInfo()
        clearAccountData()
        clearLocalCache()
    }

    /**
     * The account's own lists: addresses, bank cards and the card number last paid with.
     */
    fun clearAccountData() {
        clearAddresses()
        clearBankCards()
        remove(cardNoKey)
    }

    /**
     * The per-account values kept in the shared store: the chosen address and card, and the
     * unread chat and order counts.
     */
    fun clearLocalCache() {
        remove(AppKeys.yspSelectAddress)
        remove(AppKeys.yspSelectBankCard)
        remove(AppKeys.tiyMessageSpNum)
        remove(AppKeys.tiyMessageSpOrder)
    }


    fun getAddresses(): MutableList<UserAddress> {
        return read(addressKey, ArrayList<UserAddress>())
    }

    fun getBankCards(): MutableList<BankCard> {
        return read(bankCardKey, ArrayList<BankCard>())
    }

    fun getEmail(): String {
        return read(emailKey, "")
    }

    fun getLoginMethod(): UserInfo.UserLoginMethod {
        // Defaults to UserLoginMethodNone when no method is stored.
        return read(loginTypeKey, UserInfo.UserLoginMethod.UserLoginMethodNone)
    }

    fun getUserInfo(): UserInfo? {
        // Null when no user info is stored, which isLoggedIn and hasOpenId both treat as signed
        // out.
        return read(userInfoKey, null)
    }

    fun isLoggedIn(): Boolean {
        return getUserInfo() != null
    }

    fun hasOpenId(): Boolean {
        val userInfo = getUserInfo() ?: return false
        // True only when stored user info has a non-empty open id.
        return userInfo.userOpenId.length > 0
    }

    fun removeAddress(address: UserAddress) {
        val addresses: MutableList<UserAddress> = getAddresses()
        // Removes the first equal address only, then rewrites the list even when nothing matched.
        addresses.remove(address)
        setAddresses(addresses)
    }

    fun removeBankCard(bankCard: BankCard){
        val addresses: MutableList<BankCard> = getBankCards()
        // Same for bank cards: the first equal card is removed, and the list is always written
        // back.
        addresses.remove(bankCard)
        setBankCards(addresses)

    }

    fun setAddresses(addresses: MutableList<UserAddress>): UserCache {
        // Replaces the whole stored list, so callers pass the complete list.
        write(addressKey, addresses)
        return this
    }

    fun setBankCards(addresses: MutableList<BankCard>): UserCache {
        write(bankCardKey, addresses)
        return this
    }

    fun setCardNo(cardNo: String): UserCache {
        write(cardNoKey, cardNo)
        return this
    }

    fun setEmail(email: String): UserCache {
        write(emailKey, email)
        return this
    }

    fun setLoginMethod(method: UserInfo.UserLoginMethod): UserCache {
        write(loginTypeKey, method)
        return this
    }

    fun setUserInfo(info: UserInfo?): UserCache {
        write(userInfoKey, info)
        return this
    }
}
