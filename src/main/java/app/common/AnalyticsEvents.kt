/*
 * Event names are kept in a companion object named accessor, so callers read them as
 * AnalyticsEvents.appProcessOpenEvent without making an instance. Each value is a read-only
 * property whose text is the upper-case, underscore-separated form of its property name.
 */
package app.common

class AnalyticsEvents {
    companion object accessor {
        val appProcessOpenEvent = "APP_PROCESS_OPEN"
        val photoVaultOpenEvent = "PHOTO_VAULT_OPEN"
        val importFromCameraEvent = "IMPORT_FROM_CAMERA"
        val migrateNoDatabaseEvent = "MIGRATE_NO_DATABASE"
        val migrateStartEvent = "MIGRATE_START"
        val migrateExceptionEvent = "MIGRATE_EXCEPTION"
        val cloudMonthClickedEvent = "CLOUD_MONTH_CLICKED"
        val cloudSeasonClickedEvent = "CLOUD_SEASON_CLICKED"
        val cloudYearClickedEvent = "CLOUD_YEAR_CLICKED"
        val vipMainClickedEvent = "VIP_MAIN_CLICKED"
        val vipDialogClickedEvent = "VIP_DIALOG_CLICKED"
        val gmsNotFoundEvent = "GMS_NOT_FOUND"
        val gmsExistEvent = "GMS_EXIST"
        val vipBoughtDayEvent = "VIP_BOUGHT_DAY"
        val enterVaultTimeEvent = "ENTER_VAULT_TIME"
    }
}
