/*
 * Holds the fixed command names for game actions such as starting the game or entering and leaving
 * a room. Each is a read-only companion property whose getter returns a private constant, so
 * callers can read the names but never change them.
 */
package jaldalix.optional.cloudgame

internal class GameCommand {
    companion object {

        /**
         * 开始游戏
         */
        val startGame: String
            get() = START_GAME

        /**
         * 加入房间
         */
        val enterRoom: String
            get() = ENTER_ROOM

        /**
         * 离开房间
         */
        val leaveRoom: String
            get() = CMD_LEAVE_ROOM

        /**
         * 房间内操作事件
         */
        val userOpt: String
            get() = USER_OPT

        /**
         * 退出游戏
         */
        val quitGame: String
            get() = QUIT_GAME

        /**
         * 发送 sei
         */
        val setSei: String
            get() = SET_SEI

        /**
         * 上下行
         */
        val publishStream: String
            get() = PUBLISH_STREAM

        /**
         * 设置游戏参数
         */
        val enableAudio: String
            get() = ENABLE_AUDIO

        val setGameConfig: String
            get() = SET_GAME_CONFIG

        /**
         * Kept private so outside code reaches these strings only through the getters above;
         * editing a value here changes what the matching getter returns to every caller.
         */
        private const val START_GAME = "start_game"
        private const val ENTER_ROOM = "enter_room"
        private const val CMD_LEAVE_ROOM = "leave_room"
        private const val USER_OPT = "user_opt"
        private const val QUIT_GAME = "quit_game"
        private const val SET_SEI = "set_sei"
        private const val PUBLISH_STREAM = "publish_stream"
        private const val ENABLE_AUDIO = "enable_audio"
        private const val SET_GAME_CONFIG = "set_game_config"
    }
}
