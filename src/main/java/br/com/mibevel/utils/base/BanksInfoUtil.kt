/*
 * Looks up bank names and codes in a bank list that is stored as JSON in the store configuration
 * and parsed with Gson into BanksInfo. Every lookup re-reads and re-parses the configuration. The
 * Context-taking overloads only forward to the context-free ones.
 */
package br.com.mibevel.utils.base

import android.content.Context

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.BanksInfo
import br.com.mibevel.service.singleton.StoreConfig

import com.google.gson.Gson

object BanksInfoUtil {


    @Deprecated("Does not need context anymore", ReplaceWith("BanksInfoUtil.getBankList()", imports = ["br.com.mibevel.utils.base.BanksInfoUtil"]))
    fun getBankList(context: Context): BanksInfo? {
        return BanksInfoUtil.getBankList()
    }

    fun getBankList(): BanksInfo? {
        val bankListJson = StoreConfig.getJson(ConfigurationEnum.bankList)
        // Gives null when the configuration holds no bank list JSON.
        return bankListJson?.let { Gson().fromJson(it, BanksInfo::class.java) }
    }

    @Deprecated("Does not need context anymore", ReplaceWith("BanksInfoUtil.getBankNameByCode(code)", imports = ["br.com.mibevel.utils.base.BanksInfoUtil"]))
    fun getBankNameByCode(context: Context, code: String?): String {
        return getBankNameByCode(code)
    }

    fun getBankNameByCode(code: String?) : String {
        val banks = getBankList()?.banks
        // The first entry whose code equals the argument wins, and null entries never match. A
        // missing list, no match or a null name all give an empty string rather than null.
        val bankItem = banks?.firstOrNull { it?.code == code }
        return bankItem?.name ?: ""
    }

    @Deprecated("Does not need context anymore", ReplaceWith("BanksInfoUtil.getBankCodeByName(name)", imports = ["br.com.mibevel.utils.base.BanksInfoUtil"]))
    fun getBankCodeByName(context: Context, name: String?): String {
        return getBankCodeByName(name)
    }

    fun getBankCodeByName(name: String?) : String {
        val banks = getBankList()?.banks
        val bankItem = banks?.firstOrNull { it?.name == name }
        return bankItem?.code ?: ""
    }

}
