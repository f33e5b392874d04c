package jaldalix.optional.cloudgame

/**
 * Where a login's cloud token comes from: AUTO asks for one (the account scene, or the mock-token
 * service in mock mode); TOKEN uses the one the game gave in its login info.
 */
internal enum class LoginType {
    AUTO,
    TOKEN
}
