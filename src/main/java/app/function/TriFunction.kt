/*
 * Three-argument function type, callable with ordinary call syntax through invoke.
 */
package app.function

@Suppress("KDocMissingDocumentation")
interface TriFunction<P1, P2, P3, R> : Function<R> {
  operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
