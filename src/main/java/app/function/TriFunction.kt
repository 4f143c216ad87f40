package app.function

@Suppress("KDocMissingDocumentation")
interface TriFunction<p1, p2, p3, r> : Function<r> {
  /**
   * This is the three-argument form of Kotlin's function types, called with normal call syntax.
   */
  operator fun invoke(p1: p1, p2: p2, p3: p3): r
}
